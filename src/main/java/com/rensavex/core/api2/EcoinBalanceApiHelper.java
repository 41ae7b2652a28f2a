/*
 * Queries the E coin balance, writes it into the cached user data and then reports it. The parsed
 * EcoinBalance goes through onBalanceSuccess, which updates UserData and saves the DataManager
 * cache before calling the callback. Listeners can therefore read the new balance from the cache.
 */
package com.rensavex.core.api2;

import android.content.Context;

import com.rensavex.common.util.LogUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.parser.EcoinBalanceParser;
import com.rensavex.core.parser.ParseCallback;
import com.rensavex.core.bean.EcoinBalance;
import com.rensavex.core.data.DataManager;

/**
 * E 币余额查询 API 请求
 */
public class EcoinBalanceApiHelper extends BaseApiHelper {
    private static final String TAG = LogUtil
            .prefixTag("EcoinBalanceApiHelper");

    public EcoinBalanceApiHelper(Context context, int apiType,
            ResultCallback callback) {
        super(context, apiType, callback);
    }

    /**
     * Order matters: the cache is updated and saved before the callback runs.
     */
    protected void onBalanceSuccess(EcoinBalance t) {
        DataManager dataManager = DataManager.getInstance();
        dataManager.getUserData(context).setEcoinBalance(t.getEcoinBalance());
        dataManager.saveCache(context);

        super.onSuccess(t);
    }

    @Override
    protected void parseResponse(String response) {
        new EcoinBalanceParser(context, apiType, new ParseCallback<EcoinBalance>() {

            @Override
            public void onParsed(EcoinBalance t) {
                handleResult(t);
            }

            @Override
            public void onError(int code, String msg) {
                onFailure(code, msg);
            }

            public void handleResult(EcoinBalance t) {
                onBalanceSuccess(t);
            }

        }).parse(response);
    }

    /**
     * Because the superclass is used as a raw type, this overrides onSuccess(T). Any success value
     * must be an EcoinBalance, and every path saves it first.
     */
    @Override
    protected void onSuccess(Object t) {
        onBalanceSuccess((EcoinBalance) t);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
