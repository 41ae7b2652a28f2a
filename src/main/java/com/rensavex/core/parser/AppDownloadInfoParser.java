/*
 * Builds an AppDownloadInfo from a successful download-info reply. BaseParser handles decoding,
 * the status check and error reporting, so this class only maps fields.
 */
package com.rensavex.core.parser;

import android.content.Context;

import com.rensavex.common.util.JsonUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.core.bean.AppDownloadInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 功能描述: 游戏安装包解析回调
 */
public class AppDownloadInfoParser extends BaseParser<AppDownloadInfo> {

    private static final String TAG = LogUtil.prefixTag("AppDownloadInfoParser");

    public AppDownloadInfoParser(Context context, int requestCode, ParseCallback<AppDownloadInfo> listener) {
        super(context, requestCode, listener);
    }

    @Override
    protected AppDownloadInfo parseObject(JSONObject rootObj) throws JSONException {
        return parseAppDownloadInfo(rootObj);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * 解析游戏下载信息
     */
    protected AppDownloadInfo parseAppDownloadInfo(JSONObject rootObj) throws JSONException {
        AppDownloadInfo info = new AppDownloadInfo();
        // The reply's "tips" text is stored as the message next to "url". Both go through
        // JsonUtil.optString, not JSONObject's throwing getters.
        info.setUrl(JsonUtil.optString(rootObj, "url"));
        info.setMsg(JsonUtil.optString(rootObj, "tips"));
        return info;
    }
}
