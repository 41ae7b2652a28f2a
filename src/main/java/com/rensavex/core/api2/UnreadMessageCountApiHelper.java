/*
 * Fetches the unread message count. The parsed Integer is written into the current user's data and
 * the cache is saved before the caller's callback runs.
 */
package com.rensavex.core.api2;

import android.content.Context;

import com.rensavex.common.util.LogUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.parser.ParseCallback;
import com.rensavex.core.parser.UnreadMessageCountParser;
import com.rensavex.core.data.DataManager;

/**
 * 未读消息数量 API 请求，成功后保存到用户信息
 */
public class UnreadMessageCountApiHelper extends BaseApiHelper<Integer> {
    private static final String TAG = LogUtil
            .prefixTag("UnreadMessageCountApiHelper");

    public UnreadMessageCountApiHelper(Context context, int apiType,
            ResultCallback<Integer> callback) {
        super(context, apiType, callback);
    }

    @Override
    protected void onSuccess(Integer t) {
        // The count is written before super.onSuccess, so the saved user data already holds it
        // when the caller is told.
        DataManager.getInstance().getUserData(context).setMsgNum(t);
        DataManager.getInstance().saveCache(context);

        super.onSuccess(t);
    }

    @Override
    protected void parseResponse(String response) {
        new UnreadMessageCountParser(context, apiType, new ParseCallback<Integer>() {

            @Override
            public void onParsed(Integer t) {
                // This call goes to the overriding onSuccess above, so every parsed count gets
                // stored.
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
