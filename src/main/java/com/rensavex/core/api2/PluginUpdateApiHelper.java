/*
 * Checks for a plugin update. The response goes to a PluginUpdateParser, and its PluginUpdateData,
 * or its error code and message, is forwarded through the inherited onSuccess and onFailure
 * without storing anything.
 */
package com.rensavex.core.api2;

import android.content.Context;

import com.rensavex.common.util.LogUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.parser.PluginUpdateParser;
import com.rensavex.core.parser.ParseCallback;
import com.rensavex.core.bean.PluginUpdateData;

/**
 * 插件更新检查 API 请求
 */
public class PluginUpdateApiHelper extends BaseApiHelper<PluginUpdateData> {
    private static final String TAG = LogUtil
            .prefixTag("PluginUpdateApiHelper");

    public PluginUpdateApiHelper(Context context, int apiType,
            ResultCallback<PluginUpdateData> callback) {
        super(context, apiType, callback);
    }

    @Override
    protected void parseResponse(String response) {
        // One parser is made per response, and the callback maps onParsed to onSuccess and onError
        // to onFailure on this helper.
        new PluginUpdateParser(context, apiType, new ParseCallback<PluginUpdateData>() {

            @Override
            public void onParsed(PluginUpdateData t) {
                onSuccess(t);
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
