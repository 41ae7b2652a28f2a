/*
 * Sends the activation request with automatic retry and keeps its result in preferences. execute
 * remembers the parameters. Each failure before the third bumps failCount, flips urlIndex between
 * 0 and 1, and calls execute again with the same parameters, so retries run nested inside the
 * failed call. On the third failure the count is reset and the error goes to the callback. The key
 * is derived from the sign key instead of the protocol key in InitData.
 */
package com.rensavex.core.api2;

import android.content.Context;

import com.rensavex.common.util.Md5Util;
import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.parser.ActivationParser;
import com.rensavex.core.parser.ParseCallback;
import com.rensavex.core.app.PreferenceStore;
import com.rensavex.core.bean.ActivateResult;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.data.GlobalData;

import java.util.Map;

/**
 * 游戏激活 API 请求
 */
public class ActivateApiHelper extends BaseApiHelper {
    private static final String TAG = LogUtil.prefixTag("ActivateApiHelper");

    /**
     * Holds only 0 or 1 and chooses the base address in getBaseUrl.
     */
    private int urlIndex;

    public ActivateApiHelper(Context context, int apiType,
            ResultCallback callback) {
        super(context, apiType, callback);
        this.init();
    }

    /**
     * Toggles between the two indexes: 0 becomes 1, and 1 becomes 2, which wraps to 0.
     */
    private void switchUrlIndex() {
        urlIndex++;
        if (urlIndex > 1) {
            urlIndex = 0;
        }
    }

    private void init() {
        this.urlIndex = 0;
    }

    /**
     * Picks a debug or release address from GlobalData's debug flag; any index other than 1 takes
     * the default branch.
     */
    private String getBaseUrl(int index) {
        final boolean isDebug = DataManager.getInstance()
                .getGlobalData(this.context).isDebugMode();

        switch (index) {
        case 1:
            return isDebug ? "http://test.api.example/myactivation/activation"
                    : "http://activate.api.example/activation";
        case 0:
        default:
            return isDebug ? "http://test.api.example/myactivation/activation"
                    : "http://activate.api.example/activation";
        }
    }

    /**
     * Counts failed attempts in the current run; it is reset only after the last failure is
     * reported.
     */
    private int failCount = 0;
    /**
     * Parameters of the latest execute call, reused by each retry.
     */
    private Map<String, String> params;

    @Override
    protected void onFailure(int reason, String msg) {
        // With a limit of 3, the run goes like this: attempt 1 fails (count 1, retry), attempt 2
        // fails (count 2, retry), attempt 3 fails (count 3, report to the callback).
        failCount++;
        if (failCount < 3) {
            LogUtil.errorFormat(TAG, "第%d次激活失败, code=%d, msg=%s", failCount, reason, msg);
            switchUrlIndex();
            this.execute(params);
        } else {
            LogUtil.errorFormat(TAG, "第%d次激活失败,不再尝试, code=%d, msg=%s", failCount, reason, msg);
            failCount = 0;
            super.onFailure(reason, msg);
        }
    }

    /**
     * Stores the content under activation, and a non-empty link id under link_id, both through
     * PreferenceStore's encoded strings, before the callback sees the result.
     */
    protected void onActivateSuccess(ActivateResult t) {
        PreferenceStore.getInstance(context).putEncodedString(
                "activation", t.getContent());
        if(!StringUtil.isEmpty(t.getLinkId())) {
            PreferenceStore.getInstance(context).putEncodedString(
                    "link_id", t.getLinkId());
        }
        super.onSuccess(t);
    }

    @Override
    protected void parseResponse(String response) {
        new ActivationParser(context, apiType, new ParseCallback<ActivateResult>() {

            @Override
            public void onParsed(ActivateResult result) {
                handleResult(result);
            }

            @Override
            public void onError(int code, String msg) {
                onFailure(code, msg);
            }

            public void handleResult(ActivateResult result) {
                onActivateSuccess(result);
            }

        }).parse(response);
    }

    /**
     * Because the superclass is used as a raw type, this overrides onSuccess(T). Every success
     * path therefore goes through onActivateSuccess, and the value must be an ActivateResult.
     */
    @Override
    protected void onSuccess(Object t) {
        onActivateSuccess((ActivateResult) t);
    }

    @Override
    public void execute(Map params) {
        LogUtil.debug(TAG, "第" + (failCount + 1) + "次激活");

        // Saved before sending so that onFailure can resend the same map.
        this.params = params;
        super.execute(this.params);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected String getKey() {
        // The MD5 digest from md5Hex16 of the sign key is used both to encrypt the request and to
        // decrypt the reply.
        return Md5Util.md5Hex16(DataManager.getInstance()
                .getGlobalData(context).getSignKey());
    }

    @Override
    protected String getUrl() {
        // Appends the app id as requestid after the base address chosen by urlIndex.
        GlobalData g = DataManager.getInstance().getGlobalData(
                context);
        // 会根据网络请求失败次数自动进行url切换
        return getBaseUrl(urlIndex) + "?requestid=" + g.getAppId();
    }

}
