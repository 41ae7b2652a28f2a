/*
 * Fetches the platform configuration, retrying across init addresses, and caches the result for
 * every later request. Each getUrl call records the chosen address as GlobalData's init URL, which
 * ApiConfig uses for group one codes. Failures before the third step urlIndex through 0, 1 and 2
 * and resend the same parameters. Success stores InitData, whose protocol key and addresses the
 * other helpers use, and remembers which index to start from next time.
 */
package com.rensavex.core.api2;

import android.content.Context;

import com.rensavex.common.util.Md5Util;
import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.parser.InitParser;
import com.rensavex.core.parser.ParseCallback;
import com.rensavex.core.app.PreferenceStore;
import com.rensavex.core.bean.InitData;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.data.GlobalData;

import java.util.Map;

/**
 * 初始化 API 请求，获取平台的一些配置信息
 */
public class InitApiHelper extends BaseApiHelper {
    private static final String TAG = LogUtil.prefixTag("InitApiHelper");

    /**
     * Normally 0, 1 or 2; index 2 selects the release address even in debug mode.
     */
    private int urlIndex;

    public InitApiHelper(Context context, int apiType,
            ResultCallback callback) {
        super(context, apiType, callback);
        this.init();
    }

    /**
     * Cycles 0 to 1, 1 to 2, and 2 back to 0.
     */
    private void switchUrlIndex() {
        this.urlIndex++;
        if (this.urlIndex > 2) {
            this.urlIndex = 0;
        }
    }

    /**
     * 读取上次保存的初始化接口地址索引
     */
    private void init() {
        // onInitSuccess only ever writes 0 or 2 here; a stored 1 is still folded to 0, so a new
        // helper starts at 0 or 2.
        this.urlIndex = PreferenceStore.getInstance(context).getInt(
                "init_url_index", 0);
        if (this.urlIndex == 1) {
            this.urlIndex = 0;
        }
    }

    private String getBaseUrl(int index) {
        final boolean isDebug = DataManager.getInstance()
                .getGlobalData(this.context).isDebugMode();

        switch (index) {
        case 1:
            return isDebug ? "http://test.api.example/myinit/init"
                    : "http://init.api.example/init";
        // Unlike the other cases, this one ignores the debug flag.
        case 2:
            return "http://init.api.example/init";
        case 0:
        default:
            return isDebug ? "http://test.api.example/myinit/init"
                    : "http://init.api.example/init";
        }
    }

    private int failCount = 0;
    private Map<String, String> params;

    @Override
    protected void onFailure(int reason, String msg) {
        // Example starting at index 0: the first failure moves to 1 and resends, the second moves
        // to 2 and resends, and the third resets failCount and reports the error.
        failCount++;
        if (failCount < 3) {
            LogUtil.errorFormat(TAG, "第%d次初始化失败, code=%d, msg=%s", failCount, reason, msg);
            switchUrlIndex();
            this.execute(params);
        } else {
            LogUtil.errorFormat(TAG, "第%d次初始化失败,不再尝试, code=%d, msg=%s", failCount, reason, msg);
            failCount = 0;
            super.onFailure(reason, msg);
        }
    }

    protected void onInitSuccess(InitData t) {
        // Applies the server's log flag before anything else is stored.
        LogUtil.restrictEnabled(t.isLogFlag());

        // InitData and the success flag are saved before the callback runs, so the base getKey and
        // ApiConfig can read them right away.
        DataManager.getInstance().getGlobalData(context).setInitData(t);
        DataManager.getInstance().getGlobalData(context).setInitSuccess(true);
        DataManager.getInstance().saveCache(context);
        if(!StringUtil.isEmpty(t.getLinkId())) {
            PreferenceStore.getInstance(context).putEncodedString(
                    "link_id", t.getLinkId());
        }

        // Flag 2 makes the next helper start at index 2; any other flag starts it at 0.
        PreferenceStore.getInstance(context).putInt(
                "init_url_index",
                t.getInitUrlValidFlag() == 2 ? 2 : 0);

        super.onSuccess(t);
    }

    @Override
    protected void parseResponse(String response) {
        new InitParser(context, apiType, new ParseCallback<InitData>() {
            @Override
            public void onParsed(InitData t) {
                handleInitData(t);
            }

            @Override
            public void onError(int code, String msg) {
                onFailure(code, msg);
            }

            public void handleInitData(InitData t) {
                onInitSuccess(t);
            }
        }).parse(response);
    }

    /**
     * Because the superclass is used as a raw type, this overrides onSuccess(T): all success
     * values pass through onInitSuccess and must be InitData.
     */
    @Override
    protected void onSuccess(Object t) {
        onInitSuccess((InitData) t);
    }

    @Override
    public void execute(Map params) {
        LogUtil.debug(TAG, "第" + (failCount + 1) + "次初始化");

        this.params = params;
        super.execute(this.params);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected String getKey() {
        // Derives the key from the sign key, since the default protocol key lives in InitData,
        // which this request supplies.
        return Md5Util.md5Hex16(DataManager.getInstance()
                .getGlobalData(context).getSignKey());
    }

    @Override
    protected String getUrl() {
        GlobalData g = DataManager.getInstance().getGlobalData(
                context);
        String url = getBaseUrl(urlIndex);
        // Recorded and saved on every attempt, so the stored init URL is the last one tried, not
        // necessarily one that answered.
        g.setInitUrl(url);
        DataManager.getInstance().saveCache(context);
        return url + "?requestid=" + g.getAppId();
    }
}
