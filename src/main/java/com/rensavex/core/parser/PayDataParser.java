/*
 * Parses the payment-order reply into PayData: target URL, method, order number, signing key,
 * payment parameters, type id and an optional callback URL.
 */
package com.rensavex.core.parser;

import android.content.Context;

import com.rensavex.common.util.JsonUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.bean.PayData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 功能描述:支付数据回调信息解析类
 */
public class PayDataParser extends BaseParser<PayData> {

    private static final String TAG = LogUtil.prefixTag("PayDataParser");

    public PayDataParser(Context context, int requestCode, ParseCallback listener) {
        super(context, requestCode, listener);
    }

    @Override
    protected PayData parseObject(JSONObject rootObj) throws JSONException {
        return parsePayData(rootObj);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected boolean shouldDecodeUrl() {
        // Turns off BaseParser's whole-reply decoding, so the url and parameter fields below are
        // each decoded exactly once, here.
        return false;
    }

    /**
     * 解析支付数据
     */
    protected PayData parsePayData(JSONObject rootObj) throws JSONException{
        PayData data = new PayData();

        String url = JsonUtil.optString(rootObj,"url");
        if (!StringUtil.isEmpty(url)) {
            try {
                // A failed decode prints the stack trace and keeps the raw url. An empty url is
                // stored without decoding.
                url = URLDecoder.decode(url, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        data.setUrl(url);
        data.setMethod(JsonUtil.optString(rootObj,"method"));
        data.setOrderNum(JsonUtil.optString(rootObj,"ordernum"));
        data.setSignKey(JsonUtil.optString(rootObj,"signkey"));
        // 支付参数，需要做URL解码
        try {
            // Unlike the url, the parameter is decoded without an emptiness check, and only
            // UnsupportedEncodingException is caught. A malformed % escape throws
            // IllegalArgumentException up to BaseParser, which reports a parse error.
            data.setParam(URLDecoder.decode(JsonUtil.optString(rootObj,"parameter"), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        data.setTypeId(JsonUtil.optString(rootObj,"typeid"));

        // callbackurl is set only when the key exists; otherwise PayData keeps its own default.
        if (rootObj.has("callbackurl")){
            data.setOnResult(JsonUtil.optString(rootObj,"callbackurl"));
        }

        return data;
    }
}
