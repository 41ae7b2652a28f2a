/*
 * Carries the login result and round-trips it through a JSON string with four fixed keys, so the
 * core and host sides must use the same key names. toContent does not throw, and fromContent
 * returns null rather than throwing on empty or malformed input. Individual keys are read through
 * JsonUtil's opt helpers rather than failing when absent.
 */
package com.rensavex.open;

import com.rensavex.common.util.JsonUtil;
import com.rensavex.common.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录成功后交给游戏的用户信息。核心层用 toContent() 把它转成字符串交给宿主，宿主用 fromContent() 还原。
 */
public class MyUserInfo {

    private static final String TAG = LogUtil.prefixTag("MyUserInfo");

    private static final String KEY_OPEN_ID = "openId";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_LOGIN_TYPE = "loginType";

    private String openId;
    private String username;
    private String token;
    /**
     * 0 登录, 1 账号注册, 2 手机注册
     */
    private int loginType;

    /**
     * No argument is checked; null strings are stored as given.
     */
    public MyUserInfo(String openId, String username, String token, int loginType) {
        this.openId = openId;
        this.username = username;
        this.token = token;
        this.loginType = loginType;
    }

    /**
     * 序列化为 JSON 字符串
     */
    public String toContent() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_OPEN_ID, openId);
            object.put(KEY_USERNAME, username);
            object.put(KEY_TOKEN, token);
            object.put(KEY_LOGIN_TYPE, loginType);
        } catch (JSONException e) {
            // On a JSONException, the keys written so far remain, and that partial object is still
            // returned.
            LogUtil.errorWithThrowable(TAG, "toContent: ", e);
        }
        return object.toString();
    }

    /**
     * 由 toContent() 的结果还原；内容为空或不是 JSON 时返回 null
     */
    public static MyUserInfo fromContent(String content) {
        // Both null and "" return null, which HostCallbackImpl passes on to the login listener.
        if (content == null || content.length() == 0) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(content);
            // The JSON object is parsed first, so only malformed text reaches the catch below.
            return new MyUserInfo(JsonUtil.optString(object, KEY_OPEN_ID),
                    JsonUtil.optString(object, KEY_USERNAME),
                    JsonUtil.optString(object, KEY_TOKEN),
                    JsonUtil.optInt(object, KEY_LOGIN_TYPE));
        } catch (JSONException e) {
            LogUtil.errorWithThrowable(TAG, "fromContent: ", e);
            return null;
        }
    }

    public String getUsername() {
        return username;
    }

    @Override
    public String toString() {
        // The token is left out, so logging this object does not print it.
        return "MyUserInfo{" +
                "openId='" + openId + '\'' +
                ", username='" + username + '\'' +
                ", loginType=" + loginType +
                '}';
    }
}
