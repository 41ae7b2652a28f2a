/*
 * Requests a code through the shared encrypted exchange and delivers the CodeBean built by
 * CodeParser, or the parser's error code and message, to the callback; URL and key come from the
 * base class defaults.
 */
package com.rensavex.core.api2;

import android.content.Context;

import com.rensavex.common.util.LogUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.parser.CodeParser;
import com.rensavex.core.parser.ParseCallback;
import com.rensavex.core.bean.CodeBean;

public class GetCodeApiHelper extends BaseApiHelper<CodeBean> {
    private static final String TAG = LogUtil
            .prefixTag("GetCodeApiHelper");

    public GetCodeApiHelper(Context context, int apiType,
                            ResultCallback<CodeBean> callback) {
        super(context, apiType, callback);
    }

    @Override
    protected void parseResponse(String response) {
        // Parsing is delegated, and this helper adds no side effects, so the callback receives the
        // bean exactly as parsed.
        new CodeParser(context, apiType, new ParseCallback<CodeBean>() {

            @Override
            public void onParsed(CodeBean t) {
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
