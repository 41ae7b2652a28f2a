/*
 * Carries one download's URL, target directory and listener; DownloadManager keys tasks by url,
 * and DownloadTask reads all three fields.
 */
package com.rensavex.common.download;

import java.io.File;

public class DownloadRequest {

    public String url;
    public File directory;
    public DownloadListener callback;

    public DownloadRequest(String url, File directory, DownloadListener callback) {
        this.url = url;
        this.directory = directory;
        this.callback = callback;
    }
}
