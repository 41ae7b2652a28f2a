/*
 * Loads the SDK's web pages (gift list, sync login, messages, help) into a WebView and builds
 * their encrypted parameters. Credentials come from PreferenceStore, with AccountCache overriding
 * the password. Each builder joins its fields into a pipe-separated string, a query string or a
 * JSON object, then AES-encrypts the result with the protocol key from init data. POST pages send
 * "content=<cipher>" as the body, and GET pages append the cipher after "?". When encryption
 * fails, each builder falls back to an empty string.
 */
package com.rensavex.core.manager;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.rensavex.common.util.CryptoUtil;
import com.rensavex.common.util.DeviceInfo;
import com.rensavex.common.util.LogUtil;
import com.rensavex.core.app.AccountCache;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.app.PreferenceStore;
import com.rensavex.core.bean.Account;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.data.Constants;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.data.GlobalData;

import org.json.JSONObject;

public class WebUrlLoader {

    private static final String TAG = LogUtil.prefixTag("WebManager");

    /**
     * The plain text is "username|password|targetUrl|userId", for example "amy|pw|target|0".
     * userId is "0" when no one is logged in.
     */
    private static String buildSyncParams(Context context, String url) {
        String userName = getStoredUsername(context);
        String password = getStoredPassword(context, userName);
        String userId = isSyncEnabled(context)
                ? String.valueOf(DataManager.getInstance().getUserData(context).getUserId())
                : "0";

        StringBuilder builder = new StringBuilder();
        builder.append(userName).append("|").append(password).append("|").append(url).append("|")
                .append(userId);

        // If encryption throws, params stays "" and the POST body is empty, without even the
        // "content=" prefix.
        String params = "";
        try {
            params = "content=" + CryptoUtil.encryptAes(builder.toString(),
                    getEncryptKey(context));
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.debug(TAG, "post params=" + params);
        return params;
    }

    /**
     * An AccountCache entry for the username wins. Otherwise the "password" preference is used,
     * defaulting to "".
     */
    private static String getStoredPassword(Context context, String userName) {
        Account account = new AccountCache(context).findByUsername(userName);
        if (account != null) {
            return account.getPassword();
        }
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        return preferenceStore.getString("password", "");
    }

    public static void postSyncForGiftList(Activity activity, WebView webView) {
        String url = DataManager.getInstance().getInitData(activity).getPacketListUrl();

        LogUtil.debug(TAG, "postSyncForGiftList syncUrl: " + url);

        // getBytes without a charset uses the platform default encoding for the POST body.
        webView.postUrl(url, buildPostParams(activity).getBytes());
    }

    public static void postSync(Activity activity, WebView webView, String url) {
        String syncUrl = DataManager.getInstance().getInitData(activity).getSyncLoginUrl();
        LogUtil.debugFormat(TAG, "postSync: targetUrl:%s  \nsyncUrl:%s", url, syncUrl);
        // The request goes to the sync login URL, not to the given url. The target travels only
        // inside the encrypted body.
        webView.postUrl(syncUrl, buildSyncParams(activity, url).getBytes());
    }

    private static boolean isSyncEnabled(Context context) {
        return DataManager.getInstance().isLoggedIn(context);
    }

    public static void loadMessageUrl(Activity activity, WebView webView) {
        String url = DataManager.getInstance().getInitData(activity).getMsgUrl();
        // The encrypted string is appended raw after "?" and is not a key=value pair. If
        // encryption failed, the URL ends with a bare "?".
        url = url + "?" + buildGetParams(activity);
        LogUtil.debug(TAG, "loadMsgUrl MsgUrl: " + url);
        webView.loadUrl(url);
    }

    /**
     * Plain text is "username|password|appId|orientation|0|sdkVersionCode", where orientation is 2
     * for portrait and 1 otherwise.
     */
    private static String buildPostParams(Context context) {
        String userName = getStoredUsername(context);
        String password = getStoredPassword(context, userName);
        int orientation = AppContext.isPortrait(context) ? 2 : 1;
        StringBuilder builder = new StringBuilder();
        builder.append(userName).append("|").append(password).append("|")
                .append(DataManager.getInstance().getGlobalData(context).getAppId()).append("|")
                .append(orientation).append("|").append(0).append("|")
                .append(Constants.SdkVersion.SDK_VERSION_CODE);

        String params = "";
        try {
            params = "content=" + CryptoUtil.encryptAes(builder.toString(),
                    getEncryptKey(context));
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.debug(TAG, "post params=" + params);
        return params;
    }

    private static String buildGetParams(Context context) {

        // Portrait maps to 1 and landscape to 0 here, unlike buildPostParams, which uses 2 and 1.
        int orientation = AppContext.isPortrait(context) ? 1 : 0;

        StringBuilder builder = new StringBuilder();
        builder.append("protocol=").append(10000);
        builder.append("&appid=").append(
                DataManager.getInstance().getGlobalData(context).getAppId());
        builder.append("&packetid=").append(
                DataManager.getInstance().getGlobalData(context).getPacketId());
        builder.append("&devicecode=").append(DeviceInfo.getAndroidId(context));
        builder.append("&phonemodel=").append(DeviceInfo.getModel());
        builder.append("&resolution=").append(DeviceInfo.getScreenResolution(context));
        builder.append("&connecttype=").append(DeviceInfo.getNetworkTypeName(context));
        builder.append("&sdkversionid=").append(Constants.SdkVersion.SDK_VERSION_CODE);
        builder.append("&userid=").append(
                DataManager.getInstance().getUserData(context).getUserId());
        builder.append("&screenOrientation=").append(orientation);
        builder.append("&version=").append(4);
        builder.append("&plat=").append(0);

        String result = builder.toString();

        LogUtil.debugFormat(TAG, "params=%s", result);

        String params = "";
        try {
            // Unlike the POST builders, the cipher gets no "content=" prefix because
            // loadMessageUrl places it directly in the query.
            params = CryptoUtil.encryptAes(result, getEncryptKey(context));
        } catch (Exception e) {
            // fall back to empty params
        }

        LogUtil.debugFormat(TAG, "get params=%s", params);
        return params;
    }

    /**
     * Encrypts a JSON profile of the current user for the help page. bbsid, auth and version are
     * fixed values, and the bound-phone state is sent as 1 or 0. Any exception from building or
     * encrypting the JSON returns "".
     */
    private static String buildHelpSyncContent(Context context) {
        GlobalData data = DataManager.getInstance().getGlobalData(context);
        UserData userData = data.getUserData();
        JSONObject result = new JSONObject();
        String infoResult = "";
        try {
            result.put("phone", userData.getPhone());
            result.put("userid", userData.getUserId());
            result.put("username", userData.getUsername());
            result.put("nickname", userData.getNickname());
            result.put("bbsid", "");
            result.put("auth", 0);
            result.put("bandphoneflag", userData.isBoundPhone() ? 1 : 0);
            result.put("appid", data.getAppId());
            result.put("signkey", data.getSignKey());
            result.put("appname", data.getVersionInfo().getHostApplicationName());
            result.put("version", 2);

            infoResult = CryptoUtil.encryptAes(result.toString(), getEncryptKey(context));

        } catch (Exception e) {
            LogUtil.warnWithThrowable(TAG, "getSyncContentsForHelp: error: ", e);
            infoResult = "";
        }

        LogUtil.debugFormat(TAG, "getSyncContentsForHelp afterEncrypt=%s", infoResult);
        return infoResult;
    }

    private static String getStoredUsername(Context context) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        return preferenceStore.getString("username", "");
    }

    /**
     * Every builder in this class encrypts with this same protocol key from init data.
     */
    private static String getEncryptKey(Context context) {
        return DataManager.getInstance().getInitData(context).getProtocolKey();
    }

    public static void loadHelpUrl(Activity activity, WebView webView) {
        String helpUrl = DataManager.getInstance().getInitData(activity).getHelpUrl();
        // The encrypted content is appended to the query without URL encoding.
        helpUrl = helpUrl + "?userinfo=" + buildHelpSyncContent(activity);
        LogUtil.debug(TAG, "loadHelpUrl helpUrl: " + helpUrl);
        webView.loadUrl(helpUrl);
    }
}
