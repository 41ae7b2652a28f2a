/*
 * Shared base for requests whose response is a user. UserParser turns the response into UserData,
 * which is set as the global current user and saved to the cache before it is passed on;
 * subclasses add their log tag.
 */
package com.rensavex.core.api2;

import android.content.Context;

import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.parser.ParseCallback;
import com.rensavex.core.parser.UserParser;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.data.DataManager;

/**
 * 返回用户信息的 API 请求（注册、登录），成功后保存当前用户
 */
public abstract class UserApiHelper extends BaseApiHelper<UserData> {

    public UserApiHelper(Context context, int apiType,
            ResultCallback<UserData> callback) {
        super(context, apiType, callback);
    }

    @Override
    protected void onSuccess(UserData t) {
        // The user is saved before super.onSuccess, so callers already see the new user in
        // DataManager.
        DataManager.getInstance().getGlobalData(context).setUserData(t);
        DataManager.getInstance().saveCache(context);

        super.onSuccess(t);
    }

    @Override
    protected void parseResponse(String response) {
        new UserParser(context, apiType, new ParseCallback<UserData>() {

            @Override
            public void onParsed(UserData t) {
                // This call reaches the override above, and in subclasses too unless they override
                // onSuccess again.
                onSuccess(t);
            }

            @Override
            public void onError(int code, String msg) {
                onFailure(code, msg);
            }
        }).parse(response);
    }
}
