/*
 * Turns the data object of a user response into a UserData. parseObject, the override of the
 * BaseParser hook, hands the JSON object to parseUser, which reads each field through the JsonUtil
 * opt helpers and turns some integer switches into booleans.
 */
package com.rensavex.core.parser;

import android.content.Context;

import com.rensavex.common.util.JsonUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.core.bean.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class UserParser extends BaseParser {
    private final static String TAG = LogUtil.prefixTag("UserParser");

    /**
     * @param context
     *     上下文对象
     * @param requestCode
     *     当前凭证状态的有效
     * @param listener
     *     数据解析后的回调接口
     */
    public UserParser(Context context, int requestCode, ParseCallback listener) {
        super(context, requestCode, listener);
    }

    @Override
    protected Object parseObject(JSONObject dataObject) throws JSONException {
        return parseUser(dataObject);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    protected UserData parseUser(JSONObject dataObject) {
        UserData userData = new UserData();

        userData.setUserId(JsonUtil.optLong(dataObject, "userid"));
        userData.setSessionId(JsonUtil.optString(dataObject, "sessionid"));
        // Strict test: only bandphoneflag 1 gives true, so 2 gives false, while bv and paypwd
        // below use != 0, where 2 gives true; changing one rule to match the other changes results
        // for values above 1.
        userData.setBoundPhone(JsonUtil.optInt(dataObject, "bandphoneflag") == 1 ? true : false);
        userData.setPhone(JsonUtil.optString(dataObject, "phone"));
        userData.setOpenId(JsonUtil.optString(dataObject, "openid"));
        userData.setTimestamp(JsonUtil.optLong(dataObject, "timestamp"));
        userData.setUsername(JsonUtil.optString(dataObject, "username"));
        userData.setShowBindPhone(JsonUtil.optInt(dataObject, "bv") != 0 ? true : false);
        userData.setMsgNum(JsonUtil.optInt(dataObject, "mn"));
        userData.setToken(JsonUtil.optString(dataObject, "token"));
        // balance and vb are kept as strings, so the number text in the response is passed on
        // unchanged rather than converted.
        userData.setEcoinBalance(JsonUtil.optString(dataObject, "balance"));
        userData.setPayPswEnabled(JsonUtil.optInt(dataObject, "paypwd") != 0 ? true : false);
        userData.setVoucherBalance(JsonUtil.optString(dataObject, "vb"));
        userData.setVoucherCount(JsonUtil.optInt(dataObject, "vc"));
        // auth and payauth are passed through as ints, not reduced to booleans, so every state
        // value in the response reaches UserData.
        userData.setAuthenticationLoginState(JsonUtil.optInt(dataObject, "auth"));
        userData.setAuthenticationPayState(JsonUtil.optInt(dataObject, "payauth"));
        userData.setFatigue(JsonUtil.optInt(dataObject, "fatigue") == 1);
        userData.setBbsId(JsonUtil.optString(dataObject, "bbsid"));
        userData.setLoginToken(JsonUtil.optString(dataObject, "logintoken"));
        return userData;
    }

}
