/*
 * Requests the recharge record. The response goes to a PayRecordParser, and its PayConfig result,
 * or its error code and message, is forwarded through the inherited onSuccess and onFailure;
 * nothing is cached here.
 */
package com.rensavex.core.api2;

import android.content.Context;

import com.rensavex.common.util.LogUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.parser.PayRecordParser;
import com.rensavex.core.parser.ParseCallback;
import com.rensavex.core.bean.PayConfig;

/**
 * 充值记录 API 请求
 */
public class PayRecordApiHelper extends BaseApiHelper<PayConfig> {
    private static final String TAG = LogUtil
            .prefixTag("PayRecordApiHelper");

    public PayRecordApiHelper(Context context, int apiType,
            ResultCallback<PayConfig> callback) {
        super(context, apiType, callback);
    }

    @Override
    protected void parseResponse(String response) {
        // One parser is made per response, and the callback turns onParsed and onError into the
        // base class's success and failure paths.
        new PayRecordParser(context, apiType, new ParseCallback<PayConfig>() {

            @Override
            public void onParsed(PayConfig t) {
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
