/*
 * Holds the state of one download: its source URL, the target directory and file name, the
 * expected total size and the bytes already on disk. It turns the last two into a percent progress
 * value.
 */
package com.rensavex.common.download;

import java.io.File;
import java.util.Locale;

public class DownloadInfo {
    private String url = ""; //下载链接
    private String fileName = ""; //文件名
    private String directoryPath = ""; //文件夹名
    /**
     * Both sizes start at -2, meaning not yet set; getProgress returns 0 while totalSize is not
     * positive.
     */
    private long totalSize = -2; //总大小
    private long currentSize = -2; //已读大小

    public DownloadInfo(String url) {
        this.url = url;
    }

    public String getDirectoryPath() {
        return directoryPath;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public void setDirectoryPath(String directoryPath) {
        this.directoryPath = directoryPath;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    /**
     * DownloadTask builds the same path by hand when it opens the file for writing, so both must
     * keep the same separator and order.
     */
    public File getFile() {
        return new File(directoryPath + File.separator + fileName);
    }

    public String getFileName() {
        return fileName;
    }

    public float getProgress() {
        if (totalSize <= 0) {
            return 0.0f;
        }
        // Formatting with Locale.US always gives a '.' decimal point, which parseFloat needs, and
        // rounds to two decimals; for example 1 of 3 bytes gives 33.333…, then "33.33", then
        // 33.33.
        float progress = Float.parseFloat(String.format(Locale.US, "%.2f", currentSize * 100f / totalSize));
        // The result is clamped because currentSize can still be -2, or can run past totalSize if
        // the file grows beyond the reported length.
        if (progress < 0.0f) {
            progress = 0.0f;
        } else if (progress > 100.0f) {
            progress = 100.0f;
        }
        return progress;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "url='" + url + '\'' +
                ", fileName='" + fileName + '\'' +
                ", directoryPath='" + directoryPath + '\'' +
                ", totalSize=" + totalSize +
                ", currentSize=" + currentSize +
                ", progress=" + getProgress() + "% " +
                '}';
    }
}
