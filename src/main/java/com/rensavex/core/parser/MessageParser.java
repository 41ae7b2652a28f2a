/*
 * Turns a successful new-message reply into a MessageData with its link, id, type and tips-button
 * switch. BaseParser does the status check and error callbacks.
 */
package com.rensavex.core.parser;

import android.content.Context;

import com.rensavex.common.util.JsonUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.bean.MessageData;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 功能描述: 新消息回调信息解析类
 */
public class MessageParser extends BaseParser<MessageData> {

    private static final String TAG = LogUtil.prefixTag("MessageParser");

    public MessageParser(Context context, int requestCode, ParseCallback<MessageData> listener) {
        super(context, requestCode, listener);
    }

    @Override
    protected MessageData parseObject(JSONObject rootObj) throws JSONException {
        return parseMessage(rootObj);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    protected MessageData parseMessage(JSONObject rootObj) throws JSONException {
        MessageData msg = new MessageData();

        String url = JsonUtil.optString(rootObj, "msgurl");
        if (!StringUtil.isEmpty(url)) {
            try {
                // BaseParser has already URL-decoded the whole reply for this parser, so the link
                // is decoded a second time here. For example, %253A becomes %3A in the first pass
                // and : in this one. If this step fails, the link is kept as read.
                url = URLDecoder.decode(url, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        msg.setUrl(url);
        msg.setMsgId(JsonUtil.optString(rootObj, "msgid"));
        msg.setType(JsonUtil.optString(rootObj, "type"));
        // Only a "flag" of exactly 1 shows the tips button.
        msg.setShowTipsBtn(JsonUtil.optInt(rootObj, "flag") == 1);

        return msg;
    }
}
