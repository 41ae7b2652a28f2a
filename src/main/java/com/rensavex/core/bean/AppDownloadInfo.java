/*
 * Records the outcome of a download: source url, a message, the resulting file, its size and a
 * completion flag, all written one at a time through setters.
 */
package com.rensavex.core.bean;

import java.io.File;

/**
 * 记录应用更新的下载结果数据的封装.
 */
public class AppDownloadInfo {

    private String url;
    private String msg;
    private File apk;
    /**
     * Stays 0 until setSize is called; the class never derives it from the apk file.
     */
    private long size;
    /**
     * Defaults to false, so a fresh instance reads as not completed until setCompleted(true) runs.
     */
    private boolean completed;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public File getApk() {
        return apk;
    }

    public void setApk(File apk) {
        this.apk = apk;
    }

    public String getMsg() {
        return msg;
    }

    public long getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "AppDownloadData{" +
                "url='" + url + '\'' +
                ", msg='" + msg + '\'' +
                ", apk=" + apk +
                ", size=" + size +
                ", completed=" + completed +
                '}';
    }
}
