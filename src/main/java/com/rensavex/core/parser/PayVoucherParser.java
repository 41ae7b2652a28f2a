/*
 * Reads the vouchers for an order from the "clist" array and wraps them in an OrderInfo; the
 * voucher list is the only field set here. Each element becomes a Voucher with a numeric type and
 * use state, plus string id, title, amounts, expiry and description.
 */
package com.rensavex.core.parser;

import android.content.Context;

import com.rensavex.common.util.JsonUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.core.bean.OrderInfo;
import com.rensavex.core.bean.Voucher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 功能描述: 兑换码回调信息解析类
 */
public class PayVoucherParser extends BaseParser<OrderInfo> {

    private static final String TAG = LogUtil.prefixTag("PayVoucherListParser");

    public PayVoucherParser(Context context, int requestCode, ParseCallback<OrderInfo> listener) {
        super(context, requestCode, listener);
    }

    @Override
    protected OrderInfo parseObject(JSONObject rootObj) throws JSONException {
        return parseVouchers(rootObj);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * 解析兑换劵
     */
    protected OrderInfo parseVouchers(JSONObject rootObj) throws JSONException {
        List<Voucher> vouchers = new ArrayList<>();
        // A missing or non-array "clist" throws JSONException, and the reply becomes a parse
        // error. An empty array leaves the list empty and still delivers an OrderInfo.
        JSONArray array = rootObj.getJSONArray("clist");
        if (array != null && array.length() > 0) {
            for (int j=0; j<array.length(); j++){
                JSONObject jsonObj = array.getJSONObject(j);
                Voucher voucher = new Voucher();
                voucher.setType(JsonUtil.optInt(jsonObj,"type"));
                // The "useflag" number becomes the voucher state and "dt" becomes the expiration,
                // both passed through without conversion.
                voucher.setState(JsonUtil.optInt(jsonObj,"useflag"));
                voucher.setVoucherId(JsonUtil.optString(jsonObj, "cid"));
                voucher.setTitle(JsonUtil.optString(jsonObj,"title"));
                voucher.setBill(JsonUtil.optString(jsonObj,"bill"));
                voucher.setBalance(JsonUtil.optString(jsonObj,"balance"));
                voucher.setExpiration(JsonUtil.optString(jsonObj,"dt"));
                voucher.setPayInfoTip(JsonUtil.optString(jsonObj,"des"));
                vouchers.add(voucher);
            }
        }

        OrderInfo order = new OrderInfo();
        order.setVoucherList(vouchers);
        return order;
    }
}
