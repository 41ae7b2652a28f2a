/*
 * Creates a payment order. The response text goes to a new PayDataParser; its PayData reaches the
 * inherited onSuccess, and its error code and message reach onFailure.
 */
package com.rensavex.core.api2;

import android.content.Context;

import com.rensavex.common.util.LogUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.parser.PayDataParser;
import com.rensavex.core.parser.ParseCallback;
import com.rensavex.core.bean.PayData;

/**
 * 创建支付订单 API 请求
 */
public class PayApiHelper extends BaseApiHelper<PayData> {
    private static final String TAG = LogUtil
            .prefixTag("PayApiHelper");

    /**
     * @param customInfo 游戏订单信息，已作为请求参数 custominfo 上传
     */
    public PayApiHelper(Context context, int apiType, String customInfo,
            ResultCallback<PayData> callback) {
        super(context, apiType, callback);
    }

    @Override
    protected void parseResponse(String response) {
        // A new parser is made for each response. The anonymous callback calls the outer helper's
        // onSuccess and onFailure, because ParseCallback itself only declares onParsed and
        // onError.
        new PayDataParser(context, apiType, new ParseCallback<PayData>() {

            @Override
            public void onParsed(PayData t) {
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
