/*
 * Fetches download info for an app and checks it against the local download directory before
 * reporting. The base class sends the request to the address ApiConfig gives for apiType. The
 * parsed AppDownloadInfo is then passed with its URL to DownloadManager.checkLocalFile. Only when
 * that check answers does the info, now carrying size, file and completion flag, go to the
 * callback; parse errors go straight to onFailure.
 */
package com.rensavex.core.api2;

import android.content.Context;

import com.rensavex.common.download.DownloadManager;
import com.rensavex.common.util.LogUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.parser.AppDownloadInfoParser;
import com.rensavex.core.parser.ParseCallback;
import com.rensavex.core.bean.AppDownloadInfo;
import com.rensavex.core.data.Constants.StoragePaths;

import java.io.File;

/**
 * APP下载 API 请求，主要用来检测 APP 是否需要下载，是否有 APP 需要下载
 */
public class AppDownloadApiHelper extends BaseApiHelper<AppDownloadInfo> {
    private static final String TAG = LogUtil
            .prefixTag("AppDownloadApiHelper");

    public AppDownloadApiHelper(Context context, int apiType,
            ResultCallback<AppDownloadInfo> callback) {
        super(context, apiType, callback);
    }

    @Override
    protected void parseResponse(String response) {

        new AppDownloadInfoParser(context, apiType,
                new ParseCallback<AppDownloadInfo>() {
                    @Override
                    public void onParsed(final AppDownloadInfo t) {
                        // Success is reported from inside the check's callback, so onSuccess fires
                        // only once that callback runs, not when parsing ends.
                        DownloadManager.checkLocalFile(t.getUrl(), new File(
                                StoragePaths.DOWNLOAD_DIR),
                                new DownloadManager.DownloadCallback() {

                                    @Override
                                    public void onResult(boolean success, File file,
                                            long size) {
                                        // Copies the check's result into the bean, so the caller
                                        // gets the local download state together with the server's
                                        // info.
                                        t.setSize(size);
                                        t.setApk(file);
                                        t.setCompleted(success);
                                        onSuccess(t);
                                    }
                                });
                    }

                    @Override
                    public void onError(int code, String msg) {
                        onFailure(code, msg);
                    }
                }).parse(response);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
