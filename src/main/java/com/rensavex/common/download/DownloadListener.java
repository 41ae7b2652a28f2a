package com.rensavex.common.download;

/**
 * Events of one download, as DownloadTask reports them on the main thread.
 */
public interface DownloadListener {

    /**
     * The download started or made progress; info carries the current and total size.
     */
    void onDownloading(DownloadInfo info);

    /**
     * The whole file is on disk, also when it was complete before the download began.
     */
    void onComplete(DownloadInfo info);

    /**
     * The download stopped short (cancelled, or the stream ended early); the partial file stays
     * for a later resume.
     */
    void onCancel(DownloadInfo info, String msg);

    /**
     * The download failed; info is null when the remote size could not be read.
     */
    void onInterrupt(DownloadInfo info, String msg);
}
