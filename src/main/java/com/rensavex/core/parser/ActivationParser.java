/*
 * Turns a successful activation reply into an ActivateResult. BaseParser does the decoding and the
 * status check before it calls parseObject.
 */
package com.rensavex.core.parser;

import android.content.Context;

import com.rensavex.common.util.JsonUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.core.bean.ActivateResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 功能描述: 激活成功回调解析类
 */
public class ActivationParser extends BaseParser<ActivateResult> {

    private static final String TAG = LogUtil.prefixTag("ActivationParser");

    public ActivationParser(Context context, int requestCode, ParseCallback<ActivateResult> listener) {
        super(context, requestCode, listener);
    }

    @Override
    protected ActivateResult parseObject(JSONObject rootObj) throws JSONException {
        return parseActivation(rootObj);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Reads only the "content" and "linkid" fields, both as strings, and ignores any other keys;
     * the status has already been checked in BaseParser.parse.
     */
    protected ActivateResult parseActivation(JSONObject rootObj) {
        ActivateResult result = new ActivateResult();
        result.setContent(JsonUtil.optString(rootObj, "content"));
        result.setLinkId(JsonUtil.optString(rootObj, "linkid"));
        return result;
    }
}
