/*
 * Requests the voucher list. A VoucherListParser turns the response into AccountInfo, or into an
 * error code and message, forwarded through the inherited onSuccess and onFailure without caching.
 */
package com.rensavex.core.api2;

import android.content.Context;

import com.rensavex.common.util.LogUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.parser.VoucherListParser;
import com.rensavex.core.parser.ParseCallback;
import com.rensavex.core.bean.AccountInfo;

/**
 * 代金券列表 API 请求
 */
public class VoucherListApiHelper extends BaseApiHelper<AccountInfo> {
    private static final String TAG = LogUtil
            .prefixTag("VoucherListApiHelper");

    public VoucherListApiHelper(Context context, int apiType,
            ResultCallback<AccountInfo> callback) {
        super(context, apiType, callback);
    }

    @Override
    protected void parseResponse(String response) {
        // One parser is made per response, and the callback maps onParsed to onSuccess and onError
        // to onFailure on this helper.
        new VoucherListParser(context, apiType, new ParseCallback<AccountInfo>() {

            @Override
            public void onParsed(AccountInfo t) {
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
