/*
 * Runs one download on a BackgroundTask executor. start queues a job that asks the server for the
 * content length, prepares a file tagged with that size, then resumes it with an HTTP range
 * request. A separate thread sets a flag every 500 ms so the copy loop reports progress at that
 * rate instead of per chunk. Each end path (complete, cancel, interrupt) unregisters the task from
 * DownloadManager, stops that thread and forwards the event to the request's listener on the main
 * thread. cancel sets a flag the copy loop checks after each written chunk.
 */
package com.rensavex.common.download;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rensavex.common.http.HttpUtil;
import com.rensavex.common.util.BackgroundTask;
import com.rensavex.common.util.IoUtils;
import com.rensavex.common.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {

    private static final String TAG = LogUtil.prefixTag("DownloadTask");
    private static final long REFRESH_INTERVAL_MS = 500L;
    private DownloadRequest request;
    private Handler handler;
    private Thread refreshThread;
    private BackgroundTask executor;
    /**
     * cancel writes this on the caller's thread and the copy loop reads it on the executor thread,
     * so it is volatile for visibility.
     */
    private volatile boolean cancelled;
    /**
     * The refresh thread sets this and the copy loop clears it after reporting; the hand-off
     * between the two threads relies on volatile.
     */
    private volatile boolean progressPending;

    public DownloadTask(DownloadRequest request) {
        this.request = request;
        this.handler = new Handler(Looper.getMainLooper());
        this.executor = new BackgroundTask(2, 1);
    }

    /**
     * Returns null when the server length is not positive, and download reports that as an
     * interrupt. The length is part of the name, so a file whose size changes on the server gets a
     * new local file instead of being appended to the old one; for example ".../pkg.apk" at 5000
     * bytes becomes "pkg[5000].apk". currentSize is set from the bytes already on disk, which is
     * what lets a partial file resume.
     */
    private DownloadInfo createDownloadInfo(String url, String path) {
        long length = HttpUtil.getContentLength(url);
        if (length <= 0) return null;
        DownloadInfo downloadInfo = new DownloadInfo(url);
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String extension = "";
        if (fileName.contains(".")) {
            extension = fileName.substring(fileName.lastIndexOf("."));
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        } else {
            LogUtil.warnFormat(TAG, "createDownloadInfo: Extension is inValid: ", fileName);
        }
        fileName += "[" + length + "]";
        fileName += extension;
        downloadInfo.setFileName(fileName);
        downloadInfo.setTotalSize(length);
        downloadInfo.setDirectoryPath(path);
        File directory = new File(path);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, fileName);
        Log.e(TAG, file.getAbsolutePath());
        // A local file longer than the expected size cannot be a prefix of this download, so it is
        // deleted and recreated empty; an equal or shorter file is kept so it can complete or
        // resume.
        if (file.exists() && file.length() > length) {
            file.delete();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If the file could not be created, File.length() returns 0 for a path that does not
        // exist.
        downloadInfo.setCurrentSize(file.length());
        return downloadInfo;
    }

    /**
     * @param downloadInfo: 下载数据
     */
    private void download(DownloadInfo downloadInfo, DownloadListener downloadListener) {
        // A null info comes only from a failed length lookup; the listener receives null, which
        // the onInterrupt wrapper in start handles when logging.
        if (downloadInfo == null) {
            downloadListener.onInterrupt(downloadInfo, "Download Url Error or Network Disconnected!");
            return;
        }
        // 判断当前是否为完成状态
        if (downloadInfo.getCurrentSize() == downloadInfo.getTotalSize() && downloadInfo.getTotalSize() > 0) {
            downloadListener.onComplete(downloadInfo);
            return;
        }
        if (downloadInfo.getCurrentSize() < downloadInfo.getTotalSize()) {
            String url = downloadInfo.getUrl();
            long fileStartSize = downloadInfo.getCurrentSize();
            long fileTotalSize = downloadInfo.getTotalSize();
            if (fileTotalSize < 0) {
                downloadListener.onCancel(downloadInfo, "Download Url Error");
                return;
            }
            // 开始状态
            downloadListener.onDownloading(downloadInfo);
            HttpURLConnection conn = null;
            RandomAccessFile raf = null;
            InputStream inputStream = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setDoInput(true);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(25000);
                conn.setRequestProperty("Connection", "Keep-Alive");
                // Requests only the bytes after what is already on disk. A 206 body is written
                // starting at that same offset; a server that ignores the range sends the whole
                // file, which is written from the start.
                conn.setRequestProperty("RANGE", "bytes=" + fileStartSize + "-"); // 从当前位置继续下载
                conn.connect();
                inputStream = conn.getInputStream();
                if (inputStream == null) {
                    downloadListener.onCancel(downloadInfo, "No InputStream");
                    return;
                }
                // Example: with 3000 of 5000 bytes on disk, a 206 response seeks to 3000 and
                // writes the remaining 2000; any other code seeks to 0 and overwrites with the
                // full 5000.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    fileStartSize = 0;
                }
                // Mode "rw" does not truncate, so bytes beyond the write position keep their old
                // contents.
                raf = new RandomAccessFile(new File(downloadInfo.getDirectoryPath() + File.separator + downloadInfo.getFileName()), "rw");
                raf.seek(fileStartSize); // 移动光标至当前位置.
                byte[] bytes = new byte[8 * 1024];
                int len = -1;
                long currentSize = fileStartSize;
                // 开启进度条刷新线程
                startRefreshing();

                while ((len = inputStream.read(bytes)) != -1) {
                    raf.write(bytes, 0, len);
                    currentSize += len;
                    downloadInfo.setCurrentSize(currentSize);
                    // 根据进度条刷新的频率确定是否更新
                    if (progressPending) {
                        downloadListener.onDownloading(downloadInfo);
                        progressPending = false;
                    }
                    // The flag is checked only after a chunk is written, so the chunk already read
                    // still lands on disk, and the partial file stays for a later resume.
                    if (cancelled) {
                        break;
                    }
                }
                // Only an exact match with the server length counts as done; a stream that ends
                // early is reported as onCancel with the same message as a user cancel.
                if (currentSize == fileTotalSize) {
                    downloadListener.onComplete(downloadInfo);
                } else {
                    downloadListener.onCancel(downloadInfo, "Cancel Download");
                }
            } catch (Exception e) {
                // Failures in connecting, reading or writing all become onInterrupt; the finally
                // block still closes the stream and file and disconnects.
                downloadListener.onInterrupt(downloadInfo, "Exception" + e);
            } finally {
                IoUtils.closeAll(inputStream, raf);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        } else {
            if (downloadInfo.getTotalSize() < 0) {
                downloadListener.onInterrupt(downloadInfo, "Download Url Error!");
            } else {
                downloadListener.onInterrupt(downloadInfo, "Local File Size is Invalid!");
            }
        }
    }

    /**
     * Each call starts a new thread, which raises progressPending after every 500 ms sleep until
     * it is interrupted.
     */
    private void startRefreshing() {
        synchronized (this) {
            refreshThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            Thread.sleep(DownloadTask.REFRESH_INTERVAL_MS);
                            progressPending = true;
                            Log.w(TAG, "refreshing");
                        }
                    } catch (InterruptedException e) {
                        // stopped by stopRefreshing()
                    }
                }
            });
            refreshThread.start();
        }
    }

    /**
     * The interrupt ends the current sleep, and the resulting InterruptedException exits the loop
     * in startRefreshing.
     */
    private void stopRefreshing() {
        synchronized (this) {
            if (refreshThread != null && refreshThread.isAlive()) {
                refreshThread.interrupt();
                Log.e(TAG, "stopRefreshUI");
            }
        }
    }


    private void removeFromManager() {
        DownloadManager.getInstance().removeTask(request.url, this);
    }

    /**
     * The copy loop sees the cancelled flag after its current chunk and then ends through
     * onCancel, which also unregisters the task.
     */
    public void cancel() {
        synchronized (this) {
            cancelled = true;
            stopRefreshing();
            if (executor != null && !executor.isFinished()) {
                executor.stop();
            }
        }
    }

    /**
     * request.directory must not be null, since its absolute path is taken inside the job.
     */
    public void start() {
        synchronized (this) {
            cancelled = false;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final DownloadListener listener = request.callback;
                    DownloadInfo info = createDownloadInfo(request.url, request.directory.getAbsolutePath());
                    // This wrapper runs on the executor thread. It logs and, for end events,
                    // unregisters the task and stops the refresh thread there, then posts the
                    // event to the request's listener on the main thread; with a null listener
                    // only that bookkeeping happens.
                    download(info, new DownloadListener() {
                        @Override
                        public void onDownloading(final DownloadInfo info) {
                            LogUtil.debugFormat(TAG, "onDownloading: %s(%.2f%%)",
                                    info.getFileName(), info.getProgress());
                            if (listener == null) return;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onDownloading(info);
                                }
                            });
                        }

                        @Override
                        public void onCancel(final DownloadInfo info, final String msg) {
                            LogUtil.warnFormat(TAG, "onCancel: %s(%s)", info.getFileName(), msg);
                            // Unregistering before the main-thread post means a start call made
                            // from inside the listener's onCancel creates a fresh task instead of
                            // being ignored as a duplicate.
                            removeFromManager();
                            stopRefreshing();

                            if (listener == null) return;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onCancel(info, msg);
                                }
                            });
                        }

                        @Override
                        public void onComplete(final DownloadInfo info) {
                            LogUtil.errorFormat(TAG, "onComplete: %s", info.getFileName());
                            removeFromManager();
                            stopRefreshing();

                            if (listener == null) return;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onComplete(info);
                                }
                            });
                        }

                        @Override
                        public void onInterrupt(final DownloadInfo info, final String msg) {
                            // info is null here when the content length lookup failed before any
                            // DownloadInfo was built.
                            LogUtil.errorFormat(TAG, "onInterrupt: %s(%s)",
                                    info == null ? "null" : info.getFileName(), msg);
                            removeFromManager();
                            stopRefreshing();

                            if (listener == null) return;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onInterrupt(info, msg);
                                }
                            });
                        }
                    });
                }
            });
        }
    }
}
