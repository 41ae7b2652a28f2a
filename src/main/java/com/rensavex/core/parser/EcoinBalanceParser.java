/*
 * Reads the remaining balance from a successful reply into an EcoinBalance. BaseParser does the
 * decoding, status check and callbacks.
 */
package com.rensavex.core.parser;

import android.content.Context;

import com.rensavex.common.util.JsonUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.core.bean.EcoinBalance;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能描述: E币剩余数量请求回调
 */
public class EcoinBalanceParser extends BaseParser<EcoinBalance> {

    private static final String TAG = LogUtil.prefixTag("EcoinBalanceParser");

    public EcoinBalanceParser(Context context, int requestCode, ParseCallback<EcoinBalance> listener) {
        super(context, requestCode, listener);
    }

    @Override
    protected EcoinBalance parseObject(JSONObject rootObj) throws JSONException {
        return parseEcoinBalance(rootObj);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    protected EcoinBalance parseEcoinBalance(JSONObject obj) throws JSONException{
        // The balance is taken from the "eb" field as a string, with no numeric parsing, so the
        // server's formatting passes through as is.
        EcoinBalance balance = new EcoinBalance();
        balance.setEcoinBalance(JsonUtil.optString(obj, "eb"));
        return balance;
    }
}
