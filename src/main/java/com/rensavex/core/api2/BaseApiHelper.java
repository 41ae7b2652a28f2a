/*
 * Runs one encrypted POST exchange and routes its outcome to a ResultCallback. execute checks the
 * network, turns the parameter map into a query string and AES-encrypts it with getKey. It then
 * posts to getUrl, decrypts the reply with the same key and hands the plain text to the subclass's
 * parseResponse. Each failure point is mapped to an ErrorMessages code and sent through onFailure,
 * which subclasses may override to retry. Subclasses supply parsing and a log tag, and may replace
 * the key, URL or success handling.
 */
package com.rensavex.core.api2;

import android.content.Context;

import com.rensavex.common.http.HttpConfig;
import com.rensavex.common.http.HttpUtil;
import com.rensavex.common.util.CryptoUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.NetworkUtils;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.api.ApiConfig;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.data.GlobalData;
import com.rensavex.core.error.ErrorMessages;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 基本 API 请求
 */
public abstract class BaseApiHelper<T> {
    protected ResultCallback<T> callback;
    protected int apiType;
    protected Context context;

    public BaseApiHelper(Context context, int apiType,
            ResultCallback<T> callback) {
        // Only the application context is stored, not the Context passed in.
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.apiType = apiType;
    }

    /**
     * A null callback is allowed; results are then dropped, here and in onSuccess.
     */
    protected void onFailure(int reason, String msg) {
        if (callback != null) {
            callback.onError(reason, msg);
        }
    }

    protected abstract void parseResponse(String response);

    protected void onSuccess(T t) {
        if (callback != null) {
            callback.onSuccess(t);
        }
    }

    /**
     * HttpUtil.post returns the reply directly, so this call blocks on the calling thread until
     * the exchange ends.
     */
    public void execute(Map<String, String> params) {

        // With no network, CODE_NETWORK_ERROR is reported without building or sending anything.
        if (!isNetworkAvailable()) {
            failWithCode(ErrorMessages.CODE_NETWORK_ERROR);
            return;
        }

        try {
            final String request = encryptParams(params);
            final String url = getUrl();
            LogUtil.infoFormat(getTag(), apiType + ": url: %s", url);
            HttpConfig config = new HttpConfig(url, request);
            String resp = null;
            try {
                // decrypt swallows its own errors and returns an empty string, so a reply that
                // cannot be decrypted is reported as CODE_NULL_DATA below.
                resp = decrypt(HttpUtil.post(config), getKey());
            } catch (IOException e) {
                // 网络连接失败
                LogUtil.warnWithThrowable(getTag(), apiType
                        + ": onResponse error ", e);
                // Only I/O errors from the post get CODE_REQUEST_FAIL.
                failWithCode(ErrorMessages.CODE_REQUEST_FAIL);
                return;
            }
            if (StringUtil.isEmpty(resp)) {
                failWithCode(ErrorMessages.CODE_NULL_DATA);
                return;
            }

            parseResponse(resp);
        } catch (Exception e0) {
            LogUtil.warnWithThrowable(getTag(), apiType
                    + ": request error ", e0);
            // Anything else thrown is reported as CODE_REQUEST_PARAM, including errors from
            // encryptParams, from parseResponse and from the callbacks it triggers.
            failWithCode(ErrorMessages.CODE_REQUEST_PARAM);
        }
    }

    protected abstract String getTag();

    protected boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * Logs the plain query, then encrypts it; if encryption fails, the request body becomes an
     * empty string.
     */
    protected String encryptParams(Map<String, String> params) throws UnsupportedEncodingException {
        final String req = buildQueryString(params);
        LogUtil.infoFormat(getTag(), apiType + ": Before Encrypt: %s", req);
        final String encrypted = encrypt(req, getKey());
        LogUtil.debugFormat(getTag(), apiType + ": After Encrypt: %s",
                encrypted);

        return encrypted;
    }

    /**
     * Joins entries as key=value with &, in the map's iteration order. Values are URL-encoded as
     * UTF-8, keys are not, and null or empty values give key=. Example: {a="x y", b=null} becomes
     * a=x+y&b=. A null or empty map gives an empty string.
     */
    protected String buildQueryString(Map<String, String> params) throws UnsupportedEncodingException {
        String qs = "";
        if (params == null || params.isEmpty()) {
            return qs;
        }

        final StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            if (StringUtil.isEmpty(entry.getValue()))
                sb.append("");
            else
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            sb.append("&");
        }

        // Removes the trailing & left by the last entry; the map is non-empty at this point, so
        // the builder is never empty.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        qs = sb.toString();

        return qs;
    }

    /**
     * The default key is the protocol key from InitData, so InitData must already be present.
     * InitApiHelper and ActivateApiHelper override this.
     */
    protected String getKey() {
        GlobalData globalData = DataManager.getInstance()
                .getGlobalData(context);
        return globalData.getInitData().getProtocolKey();
    }

    protected String getUrl() {
        return ApiConfig.getBaseUrl(context, apiType);
    }

    /**
     * Looks up the message for the code in ErrorMessages and sends both through onFailure, so a
     * subclass's retry logic also applies to these errors.
     */
    protected void failWithCode(int code) {
        onFailure(code, ErrorMessages.getMessage(context, code));
    }

    protected String encrypt(String src, String key) {
        String encrypted = "";
        try {
            encrypted = CryptoUtil.encryptAes(src, key);
        } catch (Exception e) {
            LogUtil.warnWithThrowable(getTag(), apiType
                    + ": encrypt error: ", e);
        }

        return encrypted;
    }

    protected String decrypt(String src, String key) {
        String decrypted = "";
        try {
            decrypted = CryptoUtil.decryptAes(src, key);
        } catch (Exception e) {
            LogUtil.warnWithThrowable(getTag(), apiType
                    + ": decrypt error: ", e);
        }

        return decrypted;
    }

}
