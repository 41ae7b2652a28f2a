/*
 * Fetches the list of payment methods. On success it stores the list in the global data and writes
 * the cache, and only then passes the result on to the caller.
 */
package com.rensavex.core.api2;

import android.content.Context;

import com.rensavex.common.util.LogUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.parser.PayListParser;
import com.rensavex.core.parser.ParseCallback;
import com.rensavex.core.bean.PayListData;
import com.rensavex.core.data.DataManager;

/**
 * 支付方式列表 API 请求，成功后缓存列表
 */
public class PayListApiHelper extends BaseApiHelper<PayListData> {
    private static final String TAG = LogUtil
            .prefixTag("PayListApiHelper");

    public PayListApiHelper(Context context, int apiType,
            ResultCallback<PayListData> callback) {
        super(context, apiType, callback);
    }

    @Override
    protected void onSuccess(PayListData t) {
        // The list is stored before super.onSuccess, so anything reacting to the result already
        // finds the new list in DataManager and in the saved cache.
        DataManager.getInstance().getGlobalData(context).setPayListData(t);
        DataManager.getInstance().saveCache(context);

        super.onSuccess(t);
    }

    @Override
    protected void parseResponse(String response) {
        new PayListParser(context, apiType, new ParseCallback<PayListData>() {

            @Override
            public void onParsed(PayListData t) {
                // This call resolves to the overriding onSuccess above, so every parsed list
                // passes through the caching step.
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
