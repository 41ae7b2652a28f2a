/*
 * A lazily created singleton keeps at most one DownloadTask per URL in a map. start registers and
 * starts a task only when its URL is absent, the cancel methods stop tasks and drop them, and each
 * task calls removeTask when it ends so that the URL can be started again. checkLocalFile is
 * separate: it asks the server for the content length on a new thread and reports on the main
 * thread whether a local file of exactly that size exists.
 */
package com.rensavex.common.download;

import android.os.Handler;
import android.os.Looper;

import com.rensavex.common.http.HttpUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadManager {

    private static final String TAG = LogUtil.prefixTag("DownloadManager");

    private static DownloadManager instance;
    /**
     * Created on the first start call; every read and write of it happens inside a block
     * synchronized on the manager.
     */
    private Map<String, DownloadTask> taskMap;

    private DownloadManager() {
    }

    /**
     * Every outcome reaches the callback through a main-looper Handler, and a null callback is
     * allowed. An empty URL or a non-positive length gives (false, null, 0), and a missing or
     * non-directory folder gives (false, null, length). Otherwise the result is valid only when
     * the file exists and its length equals the server length.
     */
    public static void checkLocalFile(final String url, final File directory, final DownloadCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        if (StringUtil.isEmpty(url)) {
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(false, null, 0);
                    }
                });
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long length = HttpUtil.getContentLength(url);
                if (length <= 0) {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false, null, 0);
                            }
                        });
                    }
                    return;
                }
                if (directory == null || !directory.exists() || !directory.isDirectory()) {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false, null, length);
                            }
                        });
                    }
                    return;
                }
                // The name is built the same way as in DownloadTask.createDownloadInfo, so this
                // finds the file a task writes. For example ".../video.mp4" with length 2048
                // becomes "video[2048].mp4", and a segment with no dot just gets "[2048]"
                // appended.
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                String extension = "";
                if (fileName.contains(".")) {
                    extension = fileName.substring(fileName.lastIndexOf("."));
                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
                }
                fileName += "[" + length + "]";
                fileName += extension;
                final File localFile = new File(directory, fileName);
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (localFile.exists() && localFile.length() == length) {
                                callback.onResult(true, localFile, length);
                            } else {
                                callback.onResult(false, null, length);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null on their first
     * call from each constructing an instance.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param request: 下载请求
     */
    public void start(DownloadRequest request) {
        synchronized (this) {
            if (taskMap == null) {
                taskMap = new HashMap<>();
            }
            // A second start for a URL already in the map is ignored, so that request's listener
            // gets no callbacks from the running task.
            if (!taskMap.containsKey(request.url)) {
                DownloadTask task = new DownloadTask(request);
                taskMap.put(request.url, task);
                task.start();
            }
        }
    }

    /**
     * 取消下载任务
     *
     * @param url
     */
    public void cancelTask(String url) {
        synchronized (this) {
            // An unknown URL, or a map not yet created, makes this a no-op.
            if (taskMap != null && !taskMap.isEmpty() && taskMap.containsKey(url)) {
                DownloadTask cancelTask = taskMap.get(url);
                // The task is cancelled before it is dropped from the map. Its own end callback
                // later calls removeTask, which leaves any newer task of that URL in place.
                cancelTask.cancel();
                taskMap.remove(url);
            }
        }
    }

    /**
     * 取消全部下载任务
     *
     */
    public void cancelAll() {
        synchronized (this) {
            if (taskMap == null || taskMap.isEmpty()) {
                return;
            }
            // Each task is cancelled before the map is cleared; the end callbacks that follow call
            // removeTask, which then finds no entry for them and removes nothing.
            Iterator<Map.Entry<String, DownloadTask>> iterator = taskMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, DownloadTask> entry = iterator.next();
                DownloadTask task = entry.getValue();
                task.cancel();
            }
            if (!taskMap.isEmpty()) {
                taskMap.clear();
            }
        }
    }

    /**
     * 删除已结束的下载任务
     *
     * @param url
     * @param task 结束的任务; 该 URL 已换成新任务时不删除
     */
    public void removeTask(String url, DownloadTask task) {
        // Called by a task when it ends, so a later start for the same URL starts a fresh task.
        synchronized (this) {
            // This is an identity comparison. For example, task A for URL u is cancelled and
            // dropped, then start(u) stores task B; when A ends, get(u) returns B, which is not A,
            // so B stays registered.
            if (taskMap.get(url) == task) {
                taskMap.remove(url);
            }
        }
    }

    /**
     * checkLocalFile always invokes this on the main thread; realSize is 0 when the URL is empty
     * or the server gave no positive length.
     */
    public interface DownloadCallback {
        /**
         * @param isValid: 是否合法 (文件是否完整/ 文件存在)
         * @param file:    本地对应的文件
         * @param realSize: 实际大小
         */
        void onResult(boolean isValid, File file, long realSize);
    }
}
