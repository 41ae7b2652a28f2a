package com.rensavex.core.parser;

import android.content.Context;

import com.rensavex.common.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used for replies whose only meaningful content is status and error. On status 200 the listener
 * gets onParsed(null).
 */
public class CommonParser extends BaseParser<Void> {

    private static final String TAG = LogUtil.prefixTag("CommonParser");

    public CommonParser(Context context, int requestCode, ParseCallback<Void> listener) {
        super(context, requestCode, listener);
    }

    @Override
    protected Void parseObject(JSONObject rootObj) throws JSONException {
        return parseEmpty(rootObj);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * 解析为空
     */
    protected Void parseEmpty(JSONObject rootObj){
        return null;
    }
}
