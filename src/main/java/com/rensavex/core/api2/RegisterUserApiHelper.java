/*
 * Account registration request that takes all parsing and current-user caching from UserApiHelper
 * and only supplies its own log tag.
 */
package com.rensavex.core.api2;

import android.content.Context;

import com.rensavex.common.util.LogUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.bean.UserData;

/**
 * 账号注册 API 请求
 */
public class RegisterUserApiHelper extends UserApiHelper {
    private static final String TAG = LogUtil.prefixTag("RegisterUserApiHelper");

    public RegisterUserApiHelper(Context context, int apiType,
            ResultCallback<UserData> callback) {
        super(context, apiType, callback);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
