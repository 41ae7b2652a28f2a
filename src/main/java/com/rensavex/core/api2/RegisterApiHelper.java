/*
 * Registers by phone number. A PhoneRegisterParser turns the response into a LoginBean, or into an
 * error code and message, and these go through the inherited onSuccess and onFailure; unlike
 * UserApiHelper, nothing is stored here.
 */
package com.rensavex.core.api2;

import android.content.Context;

import com.rensavex.common.util.LogUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.parser.PhoneRegisterParser;
import com.rensavex.core.parser.ParseCallback;
import com.rensavex.core.bean.LoginBean;

/**
 * 手机号快速注册 API 请求
 */
public class RegisterApiHelper extends BaseApiHelper<LoginBean> {
    private static final String TAG = LogUtil
            .prefixTag("RegisterApiHelper");

    public RegisterApiHelper(Context context, int apiType,
            ResultCallback<LoginBean> callback) {
        super(context, apiType, callback);
    }

    @Override
    protected void parseResponse(String response) {
        // One parser is made per response, and the callback maps onParsed to onSuccess and onError
        // to onFailure on this helper.
        new PhoneRegisterParser(context, apiType, new ParseCallback<LoginBean>() {

            @Override
            public void onParsed(LoginBean t) {
                onSuccess(t);
            }

            @Override
            public void onError(int code, String msg) {
                onFailure(code, msg);
            }
        }).parse(response);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
