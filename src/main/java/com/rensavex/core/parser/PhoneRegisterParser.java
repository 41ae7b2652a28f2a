/*
 * Reads the account created by phone registration into a LoginBean holding only its user id and
 * username. BaseParser handles decoding, the status check and errors.
 */
package com.rensavex.core.parser;

import android.content.Context;

import com.rensavex.common.util.JsonUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.core.bean.LoginBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 功能描述: 电话号码注册回调信息解析类
 */
public class PhoneRegisterParser extends BaseParser<LoginBean> {

    private static final String TAG = LogUtil.prefixTag("PhoneRegisterDataParser");

    public PhoneRegisterParser(Context context, int requestCode, ParseCallback<LoginBean> listener) {
        super(context, requestCode, listener);
    }

    @Override
    protected LoginBean parseObject(JSONObject rootObj) throws JSONException {
        return parseRegister(rootObj);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    protected LoginBean parseRegister(JSONObject rootObj) {
        LoginBean data = new LoginBean();
        // The user id is read as a long, so ids beyond the int range are kept intact. Other
        // LoginBean fields are not set here.
        data.setUserId(JsonUtil.optLong(rootObj,"userid"));
        data.setUsername(JsonUtil.optString(rootObj, "username"));

        return data;
    }
}
