/*
 * Shared pipeline that turns one server reply into one callback. parse logs the raw text,
 * URL-decodes it unless a subclass turns that off, and reads "status". It then either hands the
 * subclass's parseObject result to deliver, or reports the server's "error" and "errorMsg" through
 * notifyError. Subclasses supply parseObject and getTag.
 */
package com.rensavex.core.parser;

import android.content.Context;

import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.error.ErrorMessages;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser<T> {

    protected Context context;

    protected int requestCode;

    protected ParseCallback<T> listener;

    public BaseParser(Context context, int requestCode, ParseCallback<T> listener) {
        this.requestCode = requestCode;
        // Keeps the application context, not the one passed in; a null context throws here.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    protected abstract T parseObject(JSONObject rootObj) throws JSONException;

    protected void notifyError(int errorCode, String errorMsg){
        if (listener != null) {
            listener.onError(errorCode, errorMsg);
        }
    }

    protected abstract String getTag();

    protected boolean shouldDecodeUrl() {
        return true;
    }

    protected void deliver(T obj) {
        if (listener != null) {
            listener.onParsed(obj);
        }
    }

    public void parse(String responseJson) {

        LogUtil.info(getTag(), requestCode+": Response: " + responseJson);

        String jsonStr = responseJson;
        // A null or empty reply skips decoding and goes straight to the JSON step, where any
        // failure ends in the catch below.
        if (shouldDecodeUrl() && !StringUtil.isEmpty(responseJson)) {
            try {
                // URLDecoder turns %xx escapes into characters and '+' into a space, so
                // %7B%22status%22 becomes {"status". A malformed escape lands in the catch, and
                // the undecoded text is parsed instead.
                jsonStr = URLDecoder.decode(responseJson, "UTF-8");
            } catch (Exception e) {
                LogUtil.warnWithThrowable(getTag(), requestCode+": URLDecode error: ", e);
            }
        }

        try {
            JSONObject rootObj = new JSONObject(jsonStr);
            // Any status other than CODE_SUCCESS is treated as a server error. In that case
            // "error" and "errorMsg" must both be present, or the catch reports a parse error
            // instead.
            int status = rootObj.getInt("status");
            if (status == ErrorMessages.CODE_SUCCESS) {
                deliver(parseObject(rootObj));
            } else {
                int errorCode = rootObj.getInt("error");
                notifyError(errorCode, rootObj.getString("errorMsg"));
            }
        } catch (Exception e) {
            // Listener calls run inside the try, so a throw from onParsed or onError also ends up
            // here and is reported as 2002.
            LogUtil.errorWithThrowable(getTag(), requestCode+": JsonParse error: ", e);
            // JSON解析失败
            notifyErrorCode(ErrorMessages.CODE_JSON_PARSE);
        }
    }

    protected void notifyErrorCode(int errorCode){
        notifyError(errorCode, ErrorMessages.getMessage(context, errorCode));
    }

}
