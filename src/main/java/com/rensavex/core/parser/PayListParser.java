/*
 * Builds the list of payment methods from the "paytypelist" array. Each entry's rate is scaled by
 * the rate from the init data that DataManager holds. An entry is skipped if an equal partner/type
 * pair was already kept, and dropped if its partner id is 0. Kept entries stay in reply order.
 */
package com.rensavex.core.parser;

import android.content.Context;

import com.rensavex.common.util.JsonUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.core.bean.PayListData;
import com.rensavex.core.bean.PayType;
import com.rensavex.core.data.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 功能描述: 支付方式回调信息解析类
 */
public class PayListParser extends BaseParser<PayListData> {

    private static final String TAG = LogUtil.prefixTag("PayListParser");

    public PayListParser(Context context, int requestCode, ParseCallback<PayListData> listener) {
        super(context, requestCode, listener);
    }

    @Override
    protected PayListData parseObject(JSONObject rootObj) throws JSONException {
        return parsePayList(rootObj);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * A partner id of 0 marks a method as unavailable; any other value keeps it.
     */
    private boolean isAvailable(PayType payType){
        return payType.getPartner() != 0;
    }

    /**
     * 判断是否已经拥有相同支付类型
     */
    private boolean containsType(List<PayType> types, PayType type){
        // A null type counts as already present, so the caller skips it.
        if (type == null) {
            return true;
        }
        if (types == null || types.isEmpty()) {
            return false;
        }
        for (PayType payType : types) {
            // Two entries match only when both partner id and type id are equal, so the first one
            // in the reply wins.
            if (payType.getPartner() == type.getPartner()
                    && payType.getTypeId() == type.getTypeId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 解析支付方式
     */
    protected PayListData parsePayList(JSONObject rootObj) throws JSONException {
        float rate = DataManager.getInstance().getInitData(context).getRate();

        PayListData data = new PayListData();
        List<PayType> types = new ArrayList<>();
        // A missing or non-array "paytypelist" throws JSONException, and the whole reply is
        // reported as a parse error.
        JSONArray payTypeArray = rootObj.getJSONArray("paytypelist");
        for (int j=0; j<payTypeArray.length(); j++){

            JSONObject jsonObj = payTypeArray.getJSONObject(j);
            PayType payType = new PayType();
            payType.setPartner(JsonUtil.optInt(jsonObj,"partnerid"));
            payType.setTypeId(JsonUtil.optInt(jsonObj,"typeid"));
            payType.setName(JsonUtil.optString(jsonObj,"typename"));
            // The final rate is typerate times the init rate, so "0.9" with a rate of 10 gives
            // 9.0. A non-numeric typerate throws NumberFormatException, which fails the whole
            // reply.
            payType.setRate(Float.parseFloat(JsonUtil.optString(jsonObj, "typerate")) * rate);
            // 判断是否需要过滤
            if (containsType(types, payType)){
                continue;
            }
            if (isAvailable(payType)) {
                types.add(payType);
            }
        }
        data.setPayTypes(types);

        return data;
    }
}
