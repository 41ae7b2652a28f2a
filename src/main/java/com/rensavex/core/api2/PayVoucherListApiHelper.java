/*
 * Requests the vouchers usable for a payment. The response goes to a PayVoucherParser, and its
 * OrderInfo result, or its error code and message, is forwarded through the inherited onSuccess
 * and onFailure without caching.
 */
package com.rensavex.core.api2;

import android.content.Context;

import com.rensavex.common.util.LogUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.parser.PayVoucherParser;
import com.rensavex.core.parser.ParseCallback;
import com.rensavex.core.bean.OrderInfo;

/**
 * 支付可用代金券 API 请求
 */
public class PayVoucherListApiHelper extends BaseApiHelper<OrderInfo> {
    private static final String TAG = LogUtil
            .prefixTag("PayVoucherListApiHelper");

    public PayVoucherListApiHelper(Context context, int apiType,
            ResultCallback<OrderInfo> callback) {
        super(context, apiType, callback);
    }

    @Override
    protected void parseResponse(String response) {
        // One parser is made per response, and the callback maps onParsed to onSuccess and onError
        // to onFailure on this helper.
        new PayVoucherParser(context, apiType, new ParseCallback<OrderInfo>() {

            @Override
            public void onParsed(OrderInfo t) {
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
