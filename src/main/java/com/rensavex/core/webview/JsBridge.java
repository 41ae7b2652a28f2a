/*
 * Answers calls coming from page JavaScript: callJsFunction takes a function name and a JSON
 * argument string and hands them to dispatchFunction, which routes each known name to one handler.
 * Query handlers (user, device, package info, app id) build a JSONObject from DataManager's
 * GlobalData and device helpers and return it as a string. Action handlers (clipboard, toast,
 * phone, scheme, download) parse their arguments, act, and return null. Any exception thrown along
 * the way is caught in callJsFunction, so the page gets null both for an unknown name and for a
 * failure.
 */
package com.rensavex.core.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.rensavex.common.download.DownloadInfo;
import com.rensavex.common.download.DownloadListener;
import com.rensavex.common.download.DownloadManager;
import com.rensavex.common.download.DownloadRequest;
import com.rensavex.common.util.AppUtils;
import com.rensavex.common.util.DeviceInfo;
import com.rensavex.common.util.JsonUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.Md5Util;
import com.rensavex.common.util.NetworkUtils;
import com.rensavex.common.util.StringUtil;
import com.rensavex.common.util.ToastUtil;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.data.Constants;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.data.GlobalData;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * 功绩:Webview注入的JS调用的的Android类
 */
public class JsBridge {
    /**
     * Every debug, warning and error line from this bridge is logged under this prefixed tag.
     */
    private static final String TAG = LogUtil.prefixTag("JS2Android");

    //设置JS click监听名字
    public static final String sdkItemClickListenerName = "SdkItemClickListener";

    /**
     * These names are the only values of fn that dispatchFunction recognises; matching is exact
     * and case-sensitive.
     */
    private static final String getPackageInfoFn = "getPackageInfo";
    private static final String getAppIdFn = "getAppId";
    private static final String clipTextFn = "clipText";
    private static final String toastFn = "toast";
    private static final String callFn = "call";
    private static final String schemeFn = "scheme";
    private static final String downloadFn = "download";

    /**
     * Public, unlike the other names, so code outside this class can refer to the same function
     * name.
     */
    public static final String setUnreadMsgCountFn = "setUnreadMsgCount";

    private static final String getUserInfoFn = "getUserInfo";
    private static final String getDeviceInfoFn = "getDeviceInfo";

    /**
     * 处理JS调用的函数
     *
     * @param activity 上下文
     * @param fn       函数名
     * @param args     参数
     * @param bridgeMode   调用来源
     * @return 函数结果，出错时返回null
     */
    public static String callJsFunction(Activity activity, String fn, String args, int bridgeMode) {
        // A null fn makes the switch in dispatchFunction throw NullPointerException, and that is
        // caught here too and turns into null.
        try {
            String result = dispatchFunction(activity, fn, args, bridgeMode);
            LogUtil.debug(TAG, "JS2And: result: " + result);
            return result;
        } catch (Exception e) {
            LogUtil.error(TAG, "JS2Android Error...");
        }
        return null;
    }

    /**
     * bridgeMode is only logged here; no handler receives it.
     */
    private static String dispatchFunction(Context context, String fn, String argsJson, int bridgeMode) {
        LogUtil.debug(TAG, "dispatchFunction: function = [" + fn + "], param = [" + argsJson + "], fromWhere = [" + bridgeMode + "]");
        switch (fn) {

            case getUserInfoFn:
                return getUserInfo(context);

            case getDeviceInfoFn:
                return getDeviceInfo(context);

            case getPackageInfoFn:
                return getPackageInfo(context);
            case getAppIdFn:
                return getAppId(context);

            case clipTextFn:
                return copyClipTextFromJs(context, argsJson);

            case toastFn:
                return showToastFromJs(context, argsJson);

            case callFn:
                return callPhone(context, argsJson);

            case schemeFn:
                return openScheme(context, argsJson);

            case downloadFn:
                return startDownload(context, argsJson);
            case setUnreadMsgCountFn:
                return handleSetUnreadMsgCount(context, argsJson);

        }
        // Any name not listed above falls through to null, the same value an action handler
        // returns on success.
        return null;
    }

    private static String handleSetUnreadMsgCount(Context context, String argsJson) {
        // Hands the argument string back unchanged as the result.
        return argsJson;

    }

    private static String startDownload(Context context, String argsJson) {
        // Stops on a null or empty argument string before anything is built; the whole string is
        // otherwise passed to DownloadRequest unparsed.
        if (StringUtil.isEmpty(argsJson)) {
            return null;
        }

        // Files go under Constants.StoragePaths.DOWNLOAD_DIR; of the listener callbacks only
        // onComplete does anything.
        final DownloadRequest request = new DownloadRequest(argsJson, new File(Constants.StoragePaths.DOWNLOAD_DIR), new DownloadListener() {

            @Override
            public void onInterrupt(DownloadInfo info, String errorMsg) {

            }

            @Override
            public void onCancel(DownloadInfo info, String errorMsg) {

            }

            @Override
            public void onDownloading(DownloadInfo info) {

            }

            @Override
            public void onComplete(DownloadInfo info) {
                File file = info.getFile();
                // Only a finished file whose name ends in ".apk" is handed to AppUtils.installApk,
                // using the application context instead of the caller's.
                if (file.getName().endsWith(".apk")) {
                    AppUtils.installApk(AppContext.getContext(), file);
                }
            }
        });

        DownloadManager.getInstance().start(request);
        // Returns null whatever happens to the download.
        return null;
    }

    private static String openScheme(Context context, String argsJson) {
        String schemeUrl = null;
        try {
            JSONObject json = new JSONObject(argsJson);
            // A parse failure is only printed and leaves schemeUrl null, so malformed JSON ends at
            // the empty check below.
            schemeUrl = JsonUtil.optString(json, "scheme");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtil.isEmpty(schemeUrl)) {
            return null;
        }

        final String finalSchemeUrl = schemeUrl;
        // Intent resolution and startActivity run inside a Runnable given to
        // AppContext.runOnUiThread; the context captured here is the one passed to callJsFunction.
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalSchemeUrl));
                // Starts the activity only when at least one activity resolves the URI, so an
                // unresolvable scheme is dropped silently.
                if (canHandleIntent(context, intent)) {
                    context.startActivity(intent);
                }
            }
        });
        return null;

    }

    private static String callPhone(Context context, String argsJson) {
        try {
            JSONObject json = new JSONObject(argsJson);
            String phone = JsonUtil.optString(json, "phone");
            // The "phone" value goes to AppContext.sendMessageOrWarn as read, without any check
            // here.
            AppContext.sendMessageOrWarn(context, phone);
        } catch (Exception e) {
            LogUtil.warnWithThrowable(TAG, "call: ", e);
        }
        return null;
    }

    private static String showToastFromJs(Context context, String argsJson) {
        boolean longTime = true;
        try {
            JSONObject json = new JSONObject(argsJson);
            String toast = JsonUtil.optString(json, "toast");
            int duration = JsonUtil.optInt(json, "duration");
            // Only a duration of exactly 1 gives a long toast; any other value, such as 0 or 2,
            // gives a short one.
            if (duration != 1) {
                longTime = false;
            }
            showToast(context, toast, longTime);
        } catch (Exception e) {
            LogUtil.warnWithThrowable(TAG, "toast: ", e);
        }
        return null;
    }

    private static String copyClipTextFromJs(Context context, String argsJson) {
        try {
            JSONObject json = new JSONObject(argsJson);
            // Reads "text", "toast" and "label"; copyToClipboard replaces an empty label or text
            // with a default.
            String msg = JsonUtil.optString(json, "text");
            String toast = JsonUtil.optString(json, "toast");
            String label = JsonUtil.optString(json, "label");
            // 复制到剪切板
            copyToClipboard(context, label, msg, toast);
        } catch (Exception e) {
            LogUtil.warnWithThrowable(TAG, "clipText: ", e);
        }
        return null;
    }

    private static String getDeviceInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            // The Android ID goes out as deviceNumber; the same value is the last signed input in
            // getUserInfo.
            json.put("deviceNumber", DeviceInfo.getAndroidId(context));
            json.put("deviceMuf", DeviceInfo.getManufacturer());
            json.put("deviceType", DeviceInfo.getModel());
            json.put("deviceNetwork", getNetworkTypeName(context));
            // JSONObject.put with a null value removes the key, so deviceSystemID never appears in
            // the returned JSON.
            json.put("deviceSystemID", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static String getNetworkTypeName(Context context) {
        NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(context);
        // Only the five listed types have names; any other value of the enum falls through to
        // "unknown".
        switch (type) {
            case NETWORK_NO:
                return "invalid";
            case NETWORK_WIFI:
                return "wifi";
            case NETWORK_2G:
                return "2g";
            case NETWORK_3G:
                return "3g";
            case NETWORK_4G:
                return "4g";
        }
        return "unknown";
    }

    private static String getUserInfo(Context context) {
        GlobalData data = DataManager.getInstance().getGlobalData(context);
        boolean hasLogin = DataManager.getInstance().isLoggedIn(context);
        JSONObject json = new JSONObject();
        try {
            // When logged out, the user fields are put as null and so left out of the JSON, while
            // bbsId is still written as 0.
            json.put("isLogin", hasLogin ? 1 : 0);
            json.put("userID", hasLogin ? data.getUserData().getUserId() : null);
            json.put("userName", hasLogin ? data.getUserData().getUsername() : null);
            json.put("userNickName", hasLogin ? data.getUserData().getNickname() : null);
            // When logged in, the nested conditional turns isBoundPhone into 1 or 0; otherwise the
            // key is dropped like the others.
            json.put("hasBinding", hasLogin ? data.getUserData().isBoundPhone() ? 1 : 0 : null);
            json.put("userPhoneNumber", hasLogin ? data.getUserData().getPhone() : null);
            json.put("bbsId", hasLogin ? data.getUserData().getBbsId() : 0);
            json.put("appid", data.getAppId());
            json.put("appname", data.getVersionInfo().getHostApplicationName());
            String signParamValue = null;
            if (hasLogin) {
                // Argument order fixes the signature: user id, sign key, username, packet id, SDK
                // version name, Android ID; changing it changes the hash.
                signParamValue = signParams("" + data.getUserData().getUserId(), data.getSignKey(), data.getUserData().getUsername() + "", data.getPacketId(), Constants.SdkVersion.SDK_VERSION_NAME, DeviceInfo.getAndroidId(context));
            }
            // signKey is absent unless logged in, because put drops the null.
            json.put("signKey", signParamValue);
        } catch (Exception e) {
            LogUtil.warnWithThrowable(TAG, "getUserInfo: ", e);
        }
        return json.toString();
    }

    private static String getPackageInfo(Context context) {
        GlobalData data = DataManager.getInstance().getGlobalData(context);
        JSONObject json = new JSONObject();
        try {
            json.put("appId", data.getAppId());
            json.put("packageId", data.getPacketId());
            json.put("packageVersion", data.getVersionInfo().getAppVersionName());
            json.put("packageName", data.getVersionInfo().getHostPackageName());

            // Both SDK version fields come from compile-time constants, not from GlobalData.
            json.put("sdkVersionCode", Constants.SdkVersion.SDK_VERSION_CODE);
            json.put("sdkVersionName", Constants.SdkVersion.SDK_VERSION_NAME);
        } catch (Exception e) {
            LogUtil.warnWithThrowable(TAG, "getPackageInfo: ", e);
        }
        return json.toString();
    }

    private static void copyToClipboard(Context context, String label, String msg, String toast) {
        // A null context does nothing at all, not even the toast.
        if (context == null) {
            return;
        }
        if (StringUtil.isEmpty(label)) {
            label = "ewlabel";
        }
        if (StringUtil.isEmpty(msg)) {
            msg = "";
        }
        StringUtil.setClipboardText(context, label, msg);
        if (!StringUtil.isEmpty(toast)) {
            // The confirmation toast is always the long kind and is shown only when a toast text
            // was supplied.
            showToast(context, toast, true);
        }
    }

    /**
     * 返回该设备是否能够只能处理该Intent
     *
     * @param context 上下文
     * @param intent  Intent
     * @return true，表示能够处理，否则不能处理
     */
    private static boolean canHandleIntent(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
        // An empty list from queryIntentActivities means no activity can take the intent, and
        // startActivity would fail.
        if (resolveInfoList.isEmpty()) {
            return false;
        }
        return true;
    }


    /**
     * 对参数进行签名
     *
     * @param paramValue 需要签名的参数
     * @return 签名字符串，若签名失败则返回空串
     */
    private static String signParams(String... paramValue) {
        // 构造原始串
        String originalStr = "";
        // Joins the values in order with the fixed separator "|*&^~|" and returns the MD5 hex of
        // the result; for ("12", "k") the hashed text is "12|*&^~|k". A null element is appended
        // as "null".
        if (paramValue != null) {
            StringBuilder sb = new StringBuilder();
            for (String param : paramValue) {
                if (sb.length() > 0) {
                    sb.append("|*&^~|");
                }
                sb.append(param);
            }
            // 生产签名串
            try {
                originalStr = Md5Util.md5Hex(sb.toString());
            } catch (Exception e) {
                // A hashing failure gives an empty string; a null varargs array also leaves the
                // initial empty string.
                e.printStackTrace();
                return "";
            }
        }
        return originalStr;
    }

    private static void showToast(Context context, String msg, boolean longTime) {
        ToastUtil.show(context, msg, longTime);
    }

    private static String getAppId(Context context) {
        GlobalData data = DataManager.getInstance().getGlobalData(context);
        // Returns the bare app id string, not JSON like the other query handlers.
        return data.getAppId();
    }


}
