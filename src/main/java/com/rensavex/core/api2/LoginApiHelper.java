/*
 * Login request that takes all sending, parsing and UserData handling from UserApiHelper and only
 * supplies its own log tag.
 */
package com.rensavex.core.api2;

import android.content.Context;

import com.rensavex.common.util.LogUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.bean.UserData;

/**
 * 登录 API 请求
 */
public class LoginApiHelper extends UserApiHelper {
    private static final String TAG = LogUtil.prefixTag("LoginApiHelper");

    public LoginApiHelper(Context context, int apiType,
            ResultCallback<UserData> callback) {
        super(context, apiType, callback);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
