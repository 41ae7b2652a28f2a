/*
 * Collects the recharge history from the "recharge" array into a PayConfig's charge-record list.
 * Each element becomes one PayRecord in reply order, with amount, date, order number and status
 * all kept as strings.
 */
package com.rensavex.core.parser;

import android.content.Context;

import com.rensavex.common.util.JsonUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.core.bean.PayConfig;
import com.rensavex.core.bean.PayRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 功能描述: 充值记录信息回调解析类
 */
public class PayRecordParser extends BaseParser<PayConfig> {

    private static final String TAG = LogUtil.prefixTag("PayRecordDataParser");

    public PayRecordParser(Context context, int requestCode, ParseCallback<PayConfig> listener) {
        super(context, requestCode, listener);
    }

    @Override
    protected PayConfig parseObject(JSONObject rootObj) throws JSONException {
        return parseRecords(rootObj);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * 解析充值记录信息
     */
    protected PayConfig parseRecords(JSONObject rootObj) throws JSONException {
        List<PayRecord> records = new ArrayList<>();

        // getJSONArray throws JSONException when "recharge" is absent or not an array, so the
        // reply is reported as a parse error rather than as an empty history. An empty array
        // yields an empty list.
        JSONArray array = rootObj.getJSONArray("recharge");
        for (int j=0; j<array.length(); j++){
            // A non-object element also throws here and fails the whole reply; no record is
            // skipped.
            JSONObject jsonObj = array.getJSONObject(j);
            PayRecord record = new PayRecord();
            record.setAmount(JsonUtil.optString(jsonObj, "bill"));
            record.setDate(JsonUtil.optString(jsonObj, "datetime"));
            record.setOrderNum(JsonUtil.optString(jsonObj, "ordernum"));
            record.setStatus(JsonUtil.optString(jsonObj, "status"));
            records.add(record);
        }
        PayConfig config = new PayConfig();
        config.setChargeRecords(records);
        return config;
    }
}
