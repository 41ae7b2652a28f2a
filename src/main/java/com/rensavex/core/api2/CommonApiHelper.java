/*
 * Handles requests whose reply carries no data. CommonParser checks the reply; success is
 * delivered with a Void value, which is always null, and parse errors go to onFailure. Subclasses
 * such as LogoutApiHelper hook onSuccess for side effects.
 */
package com.rensavex.core.api2;

import android.content.Context;

import com.rensavex.common.util.LogUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.parser.CommonParser;
import com.rensavex.core.parser.ParseCallback;

/**
 * 返回类型为 Void 的 API 请求
 */
public class CommonApiHelper extends BaseApiHelper<Void> {
    private static final String TAG = LogUtil
            .prefixTag("CommonApiHelper");

    public CommonApiHelper(Context context, int apiType, ResultCallback<Void> callback) {
        super(context, apiType, callback);
    }

    @Override
    protected void parseResponse(String response) {
        new CommonParser(context, apiType, new ParseCallback<Void>() {

            @Override
            public void onParsed(Void t) {
                // Goes through the overridable onSuccess, so a subclass's side effects run before
                // the callback is told.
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
