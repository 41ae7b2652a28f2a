/*
 * Reports the number of unread messages from a successful reply, delivering it to the listener as
 * an Integer.
 */
package com.rensavex.core.parser;

import android.content.Context;

import com.rensavex.common.util.JsonUtil;
import com.rensavex.common.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 功能描述: 未读消息个数回调解析类
 */
public class UnreadMessageCountParser extends BaseParser<Integer> {

    private static final String TAG = LogUtil.prefixTag("UnreadMessageCountParse");

    public UnreadMessageCountParser(Context context, int requestCode, ParseCallback<Integer> listener) {
        super(context, requestCode, listener);
    }

    @Override
    protected Integer parseObject(JSONObject rootObj) throws JSONException {
        return parseUnreadCount(rootObj);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    protected Integer parseUnreadCount(JSONObject rootObj){
        // The count comes from "mn" via optInt and is boxed into the Integer passed to onParsed.
        return JsonUtil.optInt(rootObj,"mn");
    }
}
