/*
 * Parses a voucher balance response: parseObject hands the data object to parseVoucherBalance,
 * which builds a VoucherBalance from two keys.
 */
package com.rensavex.core.parser;

import android.content.Context;

import com.rensavex.common.util.JsonUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.core.bean.VoucherBalance;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：获取代金券余额服务器回参的解析器
 */
public class VoucherBalanceParser extends BaseParser {
    /**
     * The tag text matches the class name, unlike the tag in VoucherListParser.
     */
    private final static String TAG = LogUtil.prefixTag("VoucherBalanceParser");

    /**
     * @param context
     *     上下文对象
     * @param requestCode
     *     当前凭证状态的有效
     * @param listener
     *     数据解析后的回调接口
     */
    public VoucherBalanceParser(Context context, int requestCode, ParseCallback listener) {
        super(context, requestCode, listener);
    }

    @Override
    protected Object parseObject(JSONObject dataObject) throws JSONException {
        return parseVoucherBalance(dataObject);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    protected VoucherBalance parseVoucherBalance(JSONObject dataObject) throws JSONException {
        VoucherBalance voucherBalance = new VoucherBalance();
        // Reads the same vb and vc keys that UserParser maps to the voucher balance and count,
        // with the balance kept as a string and the count as an int.
        voucherBalance.setVoucherBalance(JsonUtil.optString(dataObject, "vb"));
        voucherBalance.setVoucherCount(JsonUtil.optInt(dataObject, "vc"));
        return voucherBalance;
    }

}
