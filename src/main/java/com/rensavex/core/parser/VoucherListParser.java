/*
 * Parses a voucher list response into an AccountInfo with two lists: elements of the clist array
 * become the available list and elements of the record array become the unavailable list. Both
 * arrays go through the same per-element mapping into Voucher objects, and both keys must be
 * present.
 */
package com.rensavex.core.parser;

import android.content.Context;

import com.rensavex.common.util.JsonUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.core.bean.AccountInfo;
import com.rensavex.core.bean.Voucher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：获取代金券列表服务器接口返回参数的解析器
 */
public class VoucherListParser extends BaseParser {
    /**
     * The tag says VoucherListDataParser, not the class name, so search logs for that text.
     */
    private final static String TAG = LogUtil.prefixTag("VoucherListDataParser");

    public VoucherListParser(Context context, int requestCode, ParseCallback listener) {
        super(context, requestCode, listener);
    }

    @Override
    protected Object parseObject(JSONObject dataObject) throws JSONException {
        return parseVoucherList(dataObject);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    protected AccountInfo parseVoucherList(JSONObject dataObject) throws JSONException {
        List<Voucher> clist = new ArrayList<Voucher>();
        // getJSONArray throws JSONException if clist is missing or not an array, so
        // parseVoucherList returns no result; a present but empty array just leaves clist empty.
        JSONArray clistArray = dataObject.getJSONArray("clist");
        if (clistArray != null && clistArray.length() > 0) {
            for (int i = 0; i < clistArray.length(); i++) {
                // getJSONObject throws if an element is not a JSON object, so one bad element
                // stops the whole parse.
                JSONObject jsonObject = clistArray.getJSONObject(i);
                Voucher voucher = new Voucher();
                voucher.setType(JsonUtil.optInt(jsonObject, "type"));
                // The key useflag fills state and cid fills voucherId; the same key-to-setter
                // pairs repeat in the record loop below, so any change must be made in both loops.
                voucher.setState(JsonUtil.optInt(jsonObject, "useflag"));
                voucher.setVoucherId(JsonUtil.optString(jsonObject, "cid"));
                voucher.setTitle(JsonUtil.optString(jsonObject, "title"));
                voucher.setBill(JsonUtil.optString(jsonObject, "bill"));
                voucher.setBalance(JsonUtil.optString(jsonObject, "balance"));
                voucher.setExpiration(JsonUtil.optString(jsonObject, "dt"));
                voucher.setPayInfoTip(JsonUtil.optString(jsonObject, "des"));
                clist.add(voucher);
            }
        }

        List<Voucher> record = new ArrayList<Voucher>();
        JSONArray recordArray = dataObject.getJSONArray("record");
        if (recordArray != null && recordArray.length() > 0) {
            for (int i = 0; i < recordArray.length(); i++) {
                JSONObject jsonObject = recordArray.getJSONObject(i);
                Voucher voucher = new Voucher();
                voucher.setType(JsonUtil.optInt(jsonObject, "type"));
                voucher.setState(JsonUtil.optInt(jsonObject, "useflag"));
                voucher.setVoucherId(JsonUtil.optString(jsonObject, "cid"));
                voucher.setTitle(JsonUtil.optString(jsonObject, "title"));
                voucher.setBill(JsonUtil.optString(jsonObject, "bill"));
                voucher.setBalance(JsonUtil.optString(jsonObject, "balance"));
                voucher.setExpiration(JsonUtil.optString(jsonObject, "dt"));
                voucher.setPayInfoTip(JsonUtil.optString(jsonObject, "des"));
                record.add(voucher);
            }
        }

        // Each list is empty rather than null when its array has no elements.
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAvailableList(clist);
        accountInfo.setUnavailableList(record);
        return accountInfo;
    }

}
