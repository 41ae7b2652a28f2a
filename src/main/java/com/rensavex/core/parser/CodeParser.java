/*
 * Extracts the verification code from a successful reply into a CodeBean. It relies on BaseParser
 * for decoding, the status check and error callbacks.
 */
package com.rensavex.core.parser;

import android.content.Context;

import com.rensavex.common.util.JsonUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.core.bean.CodeBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能描述: 验证码回调解析类
 */
public class CodeParser extends BaseParser<CodeBean> {

    private static final String TAG = LogUtil.prefixTag("CodeParser");

    public CodeParser(Context context, int requestCode, ParseCallback<CodeBean> listener) {
        super(context, requestCode, listener);
    }

    @Override
    protected CodeBean parseObject(JSONObject rootObj) throws JSONException {
        return parseCode(rootObj);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * 解析code回调信息
     */
    protected CodeBean parseCode(JSONObject rootObj){
        // The code comes from the "validatecode" field and is stored as a string, with no numeric
        // conversion.
        CodeBean result = new CodeBean();
        result.setCode(JsonUtil.optString(rootObj,"validatecode"));
        return result;
    }
}
