/*
 * Builds the form parameters for every account, payment, messaging, reporting and update request
 * the client sends, and hands each request to a helper class that performs it. Each public method
 * follows the same path: start from buildParams (app and version fields from GlobalData and
 * PreferenceStore), optionally add addDeviceParams, add a protocol code and request fields, then
 * queue a Runnable on TaskExecutor that runs the matching helper with that map and the caller's
 * callback. The map is filled on the calling thread and only read later by the helper. Logged-in
 * calls read user id and session id from GlobalData when they are called.
 */
package com.rensavex.core.api;

import android.content.Context;

import com.rensavex.common.util.DeviceInfo;
import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.Md5Util;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.api2.ActivateApiHelper;
import com.rensavex.core.api2.AppDownloadApiHelper;
import com.rensavex.core.api2.CommonApiHelper;
import com.rensavex.core.api2.EcoinBalanceApiHelper;
import com.rensavex.core.api2.GetCodeApiHelper;
import com.rensavex.core.api2.InitApiHelper;
import com.rensavex.core.api2.LoginApiHelper;
import com.rensavex.core.api2.LogoutApiHelper;
import com.rensavex.core.api2.MessageApiHelper;
import com.rensavex.core.api2.PayApiHelper;
import com.rensavex.core.api2.PayListApiHelper;
import com.rensavex.core.api2.PayRecordApiHelper;
import com.rensavex.core.api2.PayVoucherListApiHelper;
import com.rensavex.core.api2.PluginUpdateApiHelper;
import com.rensavex.core.api2.RegisterApiHelper;
import com.rensavex.core.api2.RegisterUserApiHelper;
import com.rensavex.core.api2.UnreadMessageCountApiHelper;
import com.rensavex.core.api2.VoucherBalanceApiHelper;
import com.rensavex.core.api2.VoucherListApiHelper;
import com.rensavex.core.app.PreferenceStore;
import com.rensavex.core.app.TaskExecutor;
import com.rensavex.core.bean.AccountInfo;
import com.rensavex.core.bean.ActivateResult;
import com.rensavex.core.bean.AppDownloadInfo;
import com.rensavex.core.bean.CodeBean;
import com.rensavex.core.bean.EcoinBalance;
import com.rensavex.core.bean.ErrorInfo;
import com.rensavex.core.bean.InitData;
import com.rensavex.core.bean.LoginBean;
import com.rensavex.core.bean.LoginRequest;
import com.rensavex.core.bean.MessageData;
import com.rensavex.core.bean.OrderInfo;
import com.rensavex.core.bean.PayConfig;
import com.rensavex.core.bean.PayData;
import com.rensavex.core.bean.PayListData;
import com.rensavex.core.bean.PayRequest;
import com.rensavex.core.bean.PluginUpdateData;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.bean.VoucherBalance;
import com.rensavex.core.data.Constants;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.data.GlobalData;

import java.util.HashMap;
import java.util.Map;

/**
 * API调用客户端
 * <p>
 * 封装所有API调用逻辑，调用方只需传入context和callback即可。
 * </p>
 */
public class ApiClient {

    /**
     * Log tag for this client, built with LogUtil's prefix helper; it is used by the early-return
     * warning in activate.
     */
    private static final String TAG = LogUtil.prefixTag("MYApi");

    // ==================== 参数键名常量 ====================
    private static final String KEY_APP_ID = "appid";
    private static final String KEY_PACKET_ID = "packetid";
    private static final String KEY_LINK_ID = "linkid";
    private static final String KEY_DEVICE_CODE = "devicecode";
    private static final String KEY_IMEI = "imei";
    private static final String KEY_SDK_VERSION_ID = "sdkversionid";
    private static final String KEY_PLUGIN_VC = "pluginvc";
    private static final String KEY_SDK_MODE = "sdkmode";
    private static final String KEY_HOST_VC = "hostvc";
    private static final String KEY_HOST_SUB_VC = "hostsubvc";
    private static final String KEY_CUR_VC = "curvc";
    private static final String KEY_CUR_SUB_VC = "cursubvc";
    private static final String KEY_APP_VERSION = "appversion";
    private static final String KEY_APP_VERSION_CODE = "appversioncode";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_VALIDATE_CODE = "validatecode";
    private static final String KEY_TYPE = "type";
    private static final String KEY_IMSI = "imsi";
    private static final String KEY_MAC = "mac";
    private static final String KEY_RESOLUTION = "resolution";
    private static final String KEY_IOS_FLAG = "iosflag";
    private static final String KEY_APP_SERVER_ID = "appserverid";
    private static final String KEY_PROTOCOL = "protocol";
    private static final String KEY_SDK_FLAG = "sdkflag";
    private static final String KEY_SIGN = "sign";
    private static final String KEY_USER_ID = "userid";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_OLD_PASSWORD = "oldpassword";
    private static final String KEY_NEW_PASSWORD = "newpassword";
    private static final String KEY_OLD_PWD = "oldpwd";
    private static final String KEY_NEW_PWD = "newpwd";
    private static final String KEY_SESSION_ID = "sessionid";
    private static final String KEY_SERVER_ID = "serverid";
    private static final String KEY_DATA_FLAG = "dataflag";
    private static final String KEY_ROLE_NAME = "rolename";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_EXTEND = "extend";
    private static final String KEY_PAY_TYPE = "paytype";
    private static final String KEY_PAY_FLAG = "payflag";
    private static final String KEY_SUBJECT = "subject";
    /**
     * The constant names do not always match the wire keys: this one is sent as paybill, and
     * KEY_ERROR_MESSAGE below is sent as errmsg, so search by the string value when matching
     * server fields.
     */
    private static final String KEY_PAY_AMOUNT = "paybill";
    private static final String KEY_GAME_BILL = "gamebill";
    private static final String KEY_CUSTOM_INFO = "custominfo";
    private static final String KEY_CIDS = "cids";
    private static final String KEY_BILL = "bill";
    /**
     * These deprecated keys are still written: registration and every login variant send userpoint
     * as "0", and createPayOrder sends cardno and cardpwd as empty strings, so removing them
     * changes the request body.
     */
    @Deprecated
    private static final String KEY_USER_POINT = "userpoint";
    @Deprecated
    private static final String KEY_CARD_NO = "cardno";
    @Deprecated
    private static final String KEY_CARD_PWD = "cardpwd";
    private static final String KEY_PACKET_NAME = "packetname";
    private static final String KEY_APP_NAME = "appname";
    private static final String KEY_BL = "bl";
    private static final String KEY_VH_FLAG = "vhflag";
    private static final String KEY_CID = "cid";
    private static final String KEY_POSITION = "position";
    private static final String KEY_FLAG = "flag";
    private static final String KEY_MSG_ID = "msgid";
    private static final String KEY_ERROR_TYPE = "errortype";
    private static final String KEY_ERROR_MESSAGE = "errmsg";
    private static final String KEY_SYS_VERSION = "sysversion";
    private static final String KEY_MODEL = "model";
    private static final String KEY_PLAT = "plat";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_ORDER_NUM = "ordernum";
    private static final String KEY_LOGIN_TOKEN = "logintoken";
    private static final String KEY_REAL_NAME = "realname";
    private static final String KEY_ID_CARD = "idcard";

    // ==================== 公共参数 ====================

    /**
     * 构建公共参数Map（已知参数部分）
     *
     * @param context 上下文
     * @param params  参数Map（可为null，内部会创建）
     * @return 填充了公共参数的Map
     */
    private static Map<String, String> buildCommonParams(Context context, Map<String, String> params) {
        // A caller-supplied map is filled in place and returned, and any of these keys already in
        // it are overwritten; with null a fresh HashMap is used. The link id falls back to an
        // empty string when the "link_id" preference is missing. Note that curvc repeats the
        // sdkversionid value and cursubvc repeats the pluginvc value, because both pairs come from
        // the same two SdkVersion constants.
        Map<String, String> map = params != null ? params : new HashMap<String, String>();
        GlobalData gd = DataManager.getInstance().getGlobalData(context);

        map.put(KEY_APP_ID, gd.getAppId());
        map.put(KEY_PACKET_ID, gd.getPacketId());
        map.put(KEY_LINK_ID, PreferenceStore.getInstance(context).getString(
                "link_id", ""));
        map.put(KEY_DEVICE_CODE, DeviceInfo.getAndroidId(context));
        map.put(KEY_IMEI, DeviceInfo.getImei(context));
        map.put(KEY_SDK_VERSION_ID, String.valueOf(Constants.SdkVersion.SDK_VERSION_CODE));
        map.put(KEY_PLUGIN_VC, String.valueOf(Constants.SdkVersion.SDK_SUB_VERSION_CODE));
        map.put(KEY_SDK_MODE, gd.isPluginMode() ? "1" : "0");
        map.put(KEY_HOST_VC, String.valueOf(gd.getVersionInfo().getHostVersionCode()));
        map.put(KEY_HOST_SUB_VC, String.valueOf(gd.getVersionInfo().getHostSubVersionCode()));
        map.put(KEY_CUR_VC, String.valueOf(Constants.SdkVersion.SDK_VERSION_CODE));
        map.put(KEY_CUR_SUB_VC, String.valueOf(Constants.SdkVersion.SDK_SUB_VERSION_CODE));
        map.put(KEY_APP_VERSION, gd.getVersionInfo().getAppVersionName());
        map.put(KEY_APP_VERSION_CODE, String.valueOf(gd.getVersionInfo().getAppVersionCode()));

        return map;
    }
    /**
     * The only route to the network helpers: every public method builds its map first and then
     * submits here, so all reads of GlobalData and DeviceInfo happen before the task runs and the
     * Runnable only reads the captured map.
     */
    private static void execute2(Runnable runnable) {
        TaskExecutor.getInstance().execute(runnable);
    }

    // ========== 辅助方法 ==========

    private static Map<String, String> buildParams(Context context) {
        // Always starts a new map, so requests never share a parameter map and a map can be
        // captured by its Runnable without being changed by a later call.
        return buildCommonParams(context, null);
    }

    /**
     * The signature is the MD5 hex of the app id and sign key joined by a pipe, so appId "123"
     * with key "k" hashes the string "123|k". It does not cover the other parameters, and only
     * activate and initSdk attach it.
     */
    private static String buildSign(Context context) {
        GlobalData gd = DataManager.getInstance().getGlobalData(context);
        String raw = gd.getAppId() + "|" + gd.getSignKey();
        return Md5Util.md5Hex(raw);
    }

    /**
     * Fetches GlobalData and discards the result before adding the platform, language, model and
     * OS release fields. It also rewrites sdkversionid with the same constant buildCommonParams
     * used. It returns the map it was given, so calls can be chained onto buildParams or made for
     * their side effect alone.
     */
    private static Map<String, String> addDeviceParams(Context context, Map<String, String> params) {
        DataManager.getInstance().getGlobalData(context);
        params.put(KEY_PLAT, DeviceInfo.getPlatformType());
        params.put(KEY_LANGUAGE, DeviceInfo.getRegionType());
        params.put(KEY_SDK_VERSION_ID, String.valueOf(Constants.SdkVersion.SDK_VERSION_CODE));
        params.put(KEY_MODEL, DeviceInfo.getModel());
        params.put(KEY_SYS_VERSION, DeviceInfo.getOsRelease());
        return params;
    }

    // ==================== 各API方法 ====================

    public static void activate(Context context, ResultCallback<ActivateResult> callback) {
        // A device counts as activated when the "activation" preference is non-empty; in that case
        // the method logs a warning and returns without ever calling the callback, so callers must
        // not wait on it. Otherwise it sends device fields plus imsi, mac, resolution and the
        // sign, and the same protocol code goes into both the map and the ActivateApiHelper
        // constructor.
        PreferenceStore ps = PreferenceStore.getInstance(context);
        boolean isActivated = !StringUtil.isEmpty(ps.getString(
                "activation", ""));
        if (isActivated) {
            LogUtil.warn(TAG, "activate: 设备已激活,无需再次激活");
            return;
        }
        final Context ctx = context;
        final Map<String, String> params = addDeviceParams(ctx, buildParams(ctx));
        params.put(KEY_PROTOCOL, String.valueOf(100001));
        params.put(KEY_IMSI, DeviceInfo.getImsi(ctx));
        params.put(KEY_MAC, DeviceInfo.getWifiMacAddress(ctx));
        params.put(KEY_RESOLUTION, DeviceInfo.getScreenResolution(ctx));
        params.put(KEY_SIGN, buildSign(ctx));
        execute2(new Runnable() {
            @Override
            public void run() {
                new ActivateApiHelper(ctx, 100001, callback).execute(params);
            }
        });
    }

    /**
     * Registers a username and password account. It sends the full device field set plus imsi, mac
     * and resolution, and the fixed iosflag, appserverid and userpoint values that all account and
     * phone login requests in this class share. RegisterUserApiHelper receives the callback.
     */
    public static void registerAccount(Context context, String username, String password, ResultCallback<UserData> callback) {
        final Context ctx = context;
        final Map<String, String> params = addDeviceParams(ctx, buildParams(ctx));
        params.put(KEY_PROTOCOL, String.valueOf(100002));
        params.put(KEY_USERNAME, username);
        params.put(KEY_PASSWORD, password);
        params.put(KEY_IOS_FLAG, "0");
        params.put(KEY_APP_SERVER_ID, "0");
        params.put(KEY_USER_POINT, "0");
        params.put(KEY_IMSI, DeviceInfo.getImsi(ctx));
        params.put(KEY_MAC, DeviceInfo.getWifiMacAddress(ctx));
        params.put(KEY_RESOLUTION, DeviceInfo.getScreenResolution(ctx));
        execute2(new Runnable() {
            @Override
            public void run() {
                new RegisterUserApiHelper(ctx, 100002, callback).execute(params);
            }
        });
    }

    /**
     * Same fields as registerAccount except that imsi, mac and resolution are not sent; the
     * protocol code differs and LoginApiHelper handles the reply.
     */
    public static void loginByAccount(Context context, String username, String password, ResultCallback<UserData> callback) {
        final Context ctx = context;
        final Map<String, String> params = addDeviceParams(ctx, buildParams(ctx));
        params.put(KEY_PROTOCOL, String.valueOf(100003));
        params.put(KEY_USERNAME, username);
        params.put(KEY_PASSWORD, password);
        params.put(KEY_IOS_FLAG, "0");
        params.put(KEY_APP_SERVER_ID, "0");
        params.put(KEY_USER_POINT, "0");
        execute2(new Runnable() {
            @Override
            public void run() {
                new LoginApiHelper(ctx, 100003, callback).execute(params);
            }
        });
    }

    /**
     * Checks a phone number and validation code with the register protocol. The reply type is
     * LoginBean, unlike the phone login calls below, which return UserData through LoginApiHelper.
     */
    public static void checkPhoneRegisterCode(Context context, String phone, String validateCode, ResultCallback<LoginBean> callback) {
        final Context ctx = context;
        final Map<String, String> params = addDeviceParams(ctx, buildParams(ctx));
        params.put(KEY_PROTOCOL, String.valueOf(420001));
        params.put(KEY_PHONE, phone);
        params.put(KEY_VALIDATE_CODE, validateCode);
        params.put(KEY_IMSI, DeviceInfo.getImsi(ctx));
        params.put(KEY_MAC, DeviceInfo.getWifiMacAddress(ctx));
        params.put(KEY_RESOLUTION, DeviceInfo.getScreenResolution(ctx));
        params.put(KEY_IOS_FLAG, "0");
        params.put(KEY_APP_SERVER_ID, "0");
        params.put(KEY_USER_POINT, "0");
        execute2(new Runnable() {
            @Override
            public void run() {
                new RegisterApiHelper(ctx, 420001, callback).execute(params);
            }
        });
    }

    /**
     * Logs in with a phone and validation code. It builds the same map as checkPhoneRegisterCode
     * apart from the protocol code, and LoginApiHelper handles the reply.
     */
    public static void loginByPhoneCode(Context context, String phone, String validateCode, ResultCallback<UserData> callback) {
        final Context ctx = context;
        final Map<String, String> params = addDeviceParams(ctx, buildParams(ctx));
        params.put(KEY_PROTOCOL, String.valueOf(420003));
        params.put(KEY_PHONE, phone);
        params.put(KEY_VALIDATE_CODE, validateCode);
        params.put(KEY_IMSI, DeviceInfo.getImsi(ctx));
        params.put(KEY_MAC, DeviceInfo.getWifiMacAddress(ctx));
        params.put(KEY_RESOLUTION, DeviceInfo.getScreenResolution(ctx));
        params.put(KEY_IOS_FLAG, "0");
        params.put(KEY_APP_SERVER_ID, "0");
        params.put(KEY_USER_POINT, "0");
        execute2(new Runnable() {
            @Override
            public void run() {
                new LoginApiHelper(ctx, 420003, callback).execute(params);
            }
        });
    }

    /**
     * Same as loginByPhoneCode, but the validatecode field is replaced by logintoken, so a stored
     * token can log in without a new code.
     */
    public static void loginByToken(Context context, String phone, String loginToken, ResultCallback<UserData> callback) {
        final Context ctx = context;
        final Map<String, String> params = addDeviceParams(ctx, buildParams(ctx));
        params.put(KEY_PROTOCOL, String.valueOf(420004));
        params.put(KEY_PHONE, phone);
        params.put(KEY_LOGIN_TOKEN, loginToken);
        params.put(KEY_IMSI, DeviceInfo.getImsi(ctx));
        params.put(KEY_MAC, DeviceInfo.getWifiMacAddress(ctx));
        params.put(KEY_RESOLUTION, DeviceInfo.getScreenResolution(ctx));
        params.put(KEY_IOS_FLAG, "0");
        params.put(KEY_APP_SERVER_ID, "0");
        params.put(KEY_USER_POINT, "0");
        execute2(new Runnable() {
            @Override
            public void run() {
                new LoginApiHelper(ctx, 420004, callback).execute(params);
            }
        });
    }

    /**
     * Sets a username and password for an existing user id. The user id comes from the argument
     * and not from GlobalData, and the call goes through LoginApiHelper so the reply is parsed as
     * UserData.
     */
    public static void registerPhoneAccount(Context context, long userId, String username, String password, ResultCallback<UserData> callback) {
        final Context ctx = context;
        final Map<String, String> params = addDeviceParams(ctx, buildParams(ctx));
        params.put(KEY_PROTOCOL, String.valueOf(420002));
        params.put(KEY_USER_ID, String.valueOf(userId));
        params.put(KEY_USERNAME, username);
        params.put(KEY_PASSWORD, password);
        params.put(KEY_IOS_FLAG, "0");
        params.put(KEY_APP_SERVER_ID, "0");
        params.put(KEY_USER_POINT, "0");
        execute2(new Runnable() {
            @Override
            public void run() {
                new LoginApiHelper(ctx, 420002, callback).execute(params);
            }
        });
    }

    /**
     * Sends only the common fields plus user id and session id, with no device fields. Both are
     * read from GlobalData when the method is called, so the request still carries the session
     * that was current at that moment even if the data changes before the task runs.
     */
    public static void logout(Context context, ResultCallback<Void> callback) {
        final Context ctx = context;
        final GlobalData globalData = DataManager.getInstance().getGlobalData(ctx);
        final Map<String, String> params = buildParams(ctx);
        params.put(KEY_PROTOCOL, String.valueOf(100013));
        params.put(KEY_USER_ID, String.valueOf(globalData.getUserData().getUserId()));
        params.put(KEY_SESSION_ID, globalData.getUserData().getSessionId());
        execute2(new Runnable() {
            @Override
            public void run() {
                new LogoutApiHelper(ctx, 100013, callback).execute(params);
            }
        });
    }

    /**
     * Requests a verification code. User id, session id and username come from the arguments
     * rather than GlobalData, so it can be used before login; type is passed through as a number
     * and sdkflag is fixed at "0".
     */
    public static void sendPhoneCode(Context context, long userId, String sessionId, String username, String phone, int type, ResultCallback<CodeBean> callback) {
        final Context ctx = context;
        final Map<String, String> params = addDeviceParams(ctx, buildParams(ctx));
        params.put(KEY_PROTOCOL, String.valueOf(100015));
        params.put(KEY_USER_ID, String.valueOf(userId));
        params.put(KEY_SESSION_ID, sessionId);
        params.put(KEY_USERNAME, username);
        params.put(KEY_PHONE, phone);
        params.put(KEY_TYPE, String.valueOf(type));
        params.put(KEY_SDK_FLAG, "0");
        execute2(new Runnable() {
            @Override
            public void run() {
                new GetCodeApiHelper(ctx, 100015, callback).execute(params);
            }
        });
    }

    /**
     * Uploads role data from the LoginRequest: its type goes to dataflag, and its server id, role
     * name, level and extend fields go to their own keys. Session fields come from GlobalData, and
     * CommonApiHelper handles the reply.
     */
    public static void submitRoleData(Context context, LoginRequest roleInfo, ResultCallback<Void> callback) {
        final Context ctx = context;
        GlobalData globalData = DataManager.getInstance().getGlobalData(ctx);
        final Map<String, String> params = addDeviceParams(ctx, buildParams(ctx));
        params.put(KEY_PROTOCOL, String.valueOf(120029));
        params.put(KEY_USER_ID, String.valueOf(globalData.getUserData().getUserId()));
        params.put(KEY_SESSION_ID, globalData.getUserData().getSessionId());
        params.put(KEY_DATA_FLAG, roleInfo.getType());
        params.put(KEY_SERVER_ID, roleInfo.getServerId());
        params.put(KEY_ROLE_NAME, roleInfo.getRoleName());
        params.put(KEY_LEVEL, roleInfo.getRoleLevel());
        params.put(KEY_EXTEND, roleInfo.getExtend());
        execute2(new Runnable() {
            @Override
            public void run() {
                new CommonApiHelper(ctx, 120029, callback).execute(params);
            }
        });
    }

    /**
     * Creates a payment order from a PayRequest and the logged-in session. The request's order
     * number is used twice: as custominfo in the map and as a separate constructor argument to
     * PayApiHelper. Pay type is sent as its type id, the method as payflag, and the host app name
     * and package name come from VersionInfo.
     */
    public static void createPayOrder(Context context, PayRequest payRequest, ResultCallback<PayData> callback) {
        final Context ctx = context;
        final Map<String, String> params = addDeviceParams(ctx, buildParams(ctx));
        GlobalData globalData = DataManager.getInstance().getGlobalData(ctx);

        params.put(KEY_PROTOCOL, String.valueOf(500001));
        params.put(KEY_USER_ID, String.valueOf(globalData.getUserData().getUserId()));
        params.put(KEY_SESSION_ID, globalData.getUserData().getSessionId());
        params.put(KEY_APP_SERVER_ID, payRequest.getServerId());
        params.put(KEY_PAY_TYPE, String.valueOf(payRequest.getPayType().getTypeId()));
        params.put(KEY_PAY_FLAG, String.valueOf(payRequest.getMethod()));
        params.put(KEY_SUBJECT, payRequest.getPayInfoTip());
        // 金额以分为单位上传
        params.put(KEY_PAY_AMOUNT, String.valueOf(payRequest.getNeedPay() * 100));
        // Game price is scaled to cents like the amount above, so a price of 6 is sent as "600",
        // while paybill comes from getNeedPay and may differ from it.
        params.put(KEY_GAME_BILL, String.valueOf(payRequest.getPrice() * 100));
        params.put(KEY_CARD_NO, "");
        params.put(KEY_CARD_PWD, "");
        params.put(KEY_CUSTOM_INFO, payRequest.getOrderNum());
        params.put(KEY_CIDS, payRequest.getVoucherId());
        params.put(KEY_IMSI, DeviceInfo.getImsi(ctx));
        params.put(KEY_APP_NAME, globalData.getVersionInfo().getHostApplicationName());
        params.put(KEY_PACKET_NAME, globalData.getVersionInfo().getHostPackageName());

        execute2(new Runnable() {
            @Override
            public void run() {
                new PayApiHelper(ctx, 500001, payRequest.getOrderNum(), callback).execute(params);
            }
        });
    }

    /**
     * Lists vouchers usable for a payment. The amount is scaled by 100 before sending, so 30
     * becomes bill "3000"; no device fields are added.
     */
    public static void getPayVoucherList(Context context, int amount, ResultCallback<OrderInfo> callback) {
        final Context ctx = context;
        GlobalData globalData = DataManager.getInstance().getGlobalData(ctx);
        final Map<String, String> params = buildParams(ctx);
        params.put(KEY_PROTOCOL, String.valueOf(320005));
        params.put(KEY_USER_ID, String.valueOf(globalData.getUserData().getUserId()));
        params.put(KEY_SESSION_ID, globalData.getUserData().getSessionId());
        params.put(KEY_BILL, String.valueOf(amount * 100));
        execute2(new Runnable() {
            @Override
            public void run() {
                new PayVoucherListApiHelper(ctx, 320005, callback).execute(params);
            }
        });
    }

    /**
     * The userPoint argument is sent under the password key. An empty or null cids value is
     * replaced by "0", so the server always gets a cids field, and bl is fixed at "1". The reply
     * is parsed by EcoinBalanceApiHelper, the same helper used by getEcoinBalance.
     */
    public static void createOrder(Context context, String orderNum, String userPoint, String cids, ResultCallback<EcoinBalance> callback) {
        final Context ctx = context;
        GlobalData globalData = DataManager.getInstance().getGlobalData(ctx);
        final Map<String, String> params = buildParams(ctx);
        params.put(KEY_PROTOCOL, String.valueOf(300004));
        params.put(KEY_USER_ID, String.valueOf(globalData.getUserData().getUserId()));
        params.put(KEY_SESSION_ID, globalData.getUserData().getSessionId());
        params.put(KEY_ORDER_NUM, orderNum);
        params.put(KEY_PASSWORD, userPoint);
        String cidValue = cids;
        if (StringUtil.isEmpty(cids)) {
            cidValue = "0";
        }
        params.put(KEY_CIDS, cidValue);
        params.put(KEY_BL, "1");
        execute2(new Runnable() {
            @Override
            public void run() {
                new EcoinBalanceApiHelper(ctx, 300004, callback).execute(params);
            }
        });
    }

    /**
     * Re-puts appid and packetid from the same GlobalData getters buildCommonParams already used,
     * so the values do not change; only the session fields are added on top of the common set.
     */
    public static void getEcoinBalance(Context context, ResultCallback<EcoinBalance> callback) {
        final Context ctx = context;
        GlobalData globalData = DataManager.getInstance().getGlobalData(ctx);
        final Map<String, String> params = buildParams(ctx);
        params.put(KEY_PROTOCOL, String.valueOf(300006));
        params.put(KEY_USER_ID, String.valueOf(globalData.getUserData().getUserId()));
        params.put(KEY_SESSION_ID, globalData.getUserData().getSessionId());
        params.put(KEY_APP_ID, globalData.getAppId());
        params.put(KEY_PACKET_ID, globalData.getPacketId());
        execute2(new Runnable() {
            @Override
            public void run() {
                new EcoinBalanceApiHelper(ctx, 300006, callback).execute(params);
            }
        });
    }

    /**
     * Session-only request using the common fields plus user id and session id;
     * VoucherBalanceApiHelper parses the reply.
     */
    public static void getVoucherBalance(Context context, ResultCallback<VoucherBalance> callback) {
        final Context ctx = context;
        GlobalData globalData = DataManager.getInstance().getGlobalData(ctx);
        final Map<String, String> params = buildParams(ctx);
        params.put(KEY_PROTOCOL, String.valueOf(320003));
        params.put(KEY_USER_ID, String.valueOf(globalData.getUserData().getUserId()));
        params.put(KEY_SESSION_ID, globalData.getUserData().getSessionId());
        execute2(new Runnable() {
            @Override
            public void run() {
                new VoucherBalanceApiHelper(ctx, 320003, callback).execute(params);
            }
        });
    }

    /**
     * Follows the same cids rule as createOrder, where an empty value becomes "0", and reuses
     * VoucherBalanceApiHelper with a different protocol code, so both calls share the reply type.
     */
    public static void queryOrderByNumber(Context context, String orderNum, String cids, ResultCallback<VoucherBalance> callback) {
        final Context ctx = context;
        GlobalData globalData = DataManager.getInstance().getGlobalData(ctx);
        final Map<String, String> params = buildParams(ctx);
        params.put(KEY_PROTOCOL, String.valueOf(320006));
        params.put(KEY_USER_ID, String.valueOf(globalData.getUserData().getUserId()));
        params.put(KEY_SESSION_ID, globalData.getUserData().getSessionId());
        params.put(KEY_ORDER_NUM, orderNum);
        String cidValue = cids;
        if (StringUtil.isEmpty(cids)) {
            cidValue = "0";
        }
        params.put(KEY_CIDS, cidValue);
        execute2(new Runnable() {
            @Override
            public void run() {
                new VoucherBalanceApiHelper(ctx, 320006, callback).execute(params);
            }
        });
    }

    /**
     * Sends a password with the current session and no old-password field; CommonApiHelper turns
     * the reply into a Void result.
     */
    public static void setPassword(Context context, String password, ResultCallback<Void> callback) {
        final Context ctx = context;
        GlobalData globalData = DataManager.getInstance().getGlobalData(ctx);
        final Map<String, String> params = buildParams(ctx);
        params.put(KEY_PROTOCOL, String.valueOf(330001));
        params.put(KEY_USER_ID, String.valueOf(globalData.getUserData().getUserId()));
        params.put(KEY_SESSION_ID, globalData.getUserData().getSessionId());
        params.put(KEY_PASSWORD, password);
        execute2(new Runnable() {
            @Override
            public void run() {
                new CommonApiHelper(ctx, 330001, callback).execute(params);
            }
        });
    }

    /**
     * Despite the name, the reply is parsed as PayConfig by PayRecordApiHelper; only the session
     * fields are added.
     */
    public static void getPayRecords(Context context, ResultCallback<PayConfig> callback) {
        final Context ctx = context;
        GlobalData globalData = DataManager.getInstance().getGlobalData(ctx);
        final Map<String, String> params = buildParams(ctx);
        params.put(KEY_PROTOCOL, String.valueOf(500002));
        params.put(KEY_USER_ID, String.valueOf(globalData.getUserData().getUserId()));
        params.put(KEY_SESSION_ID, globalData.getUserData().getSessionId());
        execute2(new Runnable() {
            @Override
            public void run() {
                new PayRecordApiHelper(ctx, 500002, callback).execute(params);
            }
        });
    }

    /**
     * Sends the new phone and code together with the user id, session id and username of the
     * logged-in user; type is passed through unchanged.
     */
    public static void changePhoneBinding(Context context, String phone, String validateCode, int type, ResultCallback<Void> callback) {
        final Context ctx = context;
        GlobalData globalData = DataManager.getInstance().getGlobalData(ctx);
        final Map<String, String> params = buildParams(ctx);
        params.put(KEY_PROTOCOL, String.valueOf(100016));
        params.put(KEY_USER_ID, String.valueOf(globalData.getUserData().getUserId()));
        params.put(KEY_SESSION_ID, globalData.getUserData().getSessionId());
        params.put(KEY_USERNAME, globalData.getUserData().getUsername());
        params.put(KEY_PHONE, phone);
        params.put(KEY_VALIDATE_CODE, validateCode);
        params.put(KEY_TYPE, String.valueOf(type));
        execute2(new Runnable() {
            @Override
            public void run() {
                new CommonApiHelper(ctx, 100016, callback).execute(params);
            }
        });
    }

    /**
     * Unlike changePassword, no session id is sent: the user is identified by user id and username
     * from GlobalData plus the phone and validation code, and the new password goes under
     * newpassword.
     */
    public static void resetPassword(Context context, String phone, String validateCode, String newPassword, ResultCallback<Void> callback) {
        final Context ctx = context;
        GlobalData globalData = DataManager.getInstance().getGlobalData(ctx);
        final Map<String, String> params = buildParams(ctx);
        params.put(KEY_PROTOCOL, String.valueOf(100019));
        params.put(KEY_USER_ID, String.valueOf(globalData.getUserData().getUserId()));
        params.put(KEY_USERNAME, globalData.getUserData().getUsername());
        params.put(KEY_PHONE, phone);
        params.put(KEY_VALIDATE_CODE, validateCode);
        params.put(KEY_NEW_PASSWORD, newPassword);
        execute2(new Runnable() {
            @Override
            public void run() {
                new CommonApiHelper(ctx, 100019, callback).execute(params);
            }
        });
    }

    /**
     * isRebind chooses the type field: true sends "1" and false sends "2". The password and code
     * are sent along with the current session.
     */
    public static void bindPhone(Context context, String phone, String validateCode, String password, boolean isRebind, ResultCallback<Void> callback) {
        final Context ctx = context;
        GlobalData globalData = DataManager.getInstance().getGlobalData(ctx);
        final Map<String, String> params = buildParams(ctx);
        params.put(KEY_PROTOCOL, String.valueOf(300001));
        params.put(KEY_USER_ID, String.valueOf(globalData.getUserData().getUserId()));
        params.put(KEY_SESSION_ID, globalData.getUserData().getSessionId());
        params.put(KEY_PHONE, phone);
        params.put(KEY_VALIDATE_CODE, validateCode);
        params.put(KEY_PASSWORD, password);
        params.put(KEY_TYPE, String.valueOf(isRebind ? 1 : 2));
        execute2(new Runnable() {
            @Override
            public void run() {
                new CommonApiHelper(ctx, 300001, callback).execute(params);
            }
        });
    }

    /**
     * Like bindPhone but it sends username instead of session id, has no type field, and uses its
     * own protocol code.
     */
    public static void bindPhoneByCode(Context context, String phone, String validateCode, String password, ResultCallback<Void> callback) {
        final Context ctx = context;
        GlobalData globalData = DataManager.getInstance().getGlobalData(ctx);
        final Map<String, String> params = buildParams(ctx);
        params.put(KEY_PROTOCOL, String.valueOf(300003));
        params.put(KEY_USER_ID, String.valueOf(globalData.getUserData().getUserId()));
        params.put(KEY_USERNAME, globalData.getUserData().getUsername());
        params.put(KEY_PHONE, phone);
        params.put(KEY_VALIDATE_CODE, validateCode);
        params.put(KEY_PASSWORD, password);
        execute2(new Runnable() {
            @Override
            public void run() {
                new CommonApiHelper(ctx, 300003, callback).execute(params);
            }
        });
    }

    /**
     * Uses the oldpassword and newpassword keys with session and username, while updatePassword
     * below uses oldpwd and newpwd with a different protocol code, so the two must not be merged
     * without matching the server fields.
     */
    public static void changePassword(Context context, String oldPassword, String newPassword, ResultCallback<Void> callback) {
        final Context ctx = context;
        GlobalData globalData = DataManager.getInstance().getGlobalData(ctx);
        final Map<String, String> params = buildParams(ctx);
        params.put(KEY_PROTOCOL, String.valueOf(100014));
        params.put(KEY_USER_ID, String.valueOf(globalData.getUserData().getUserId()));
        params.put(KEY_SESSION_ID, globalData.getUserData().getSessionId());
        params.put(KEY_USERNAME, globalData.getUserData().getUsername());
        params.put(KEY_OLD_PASSWORD, oldPassword);
        params.put(KEY_NEW_PASSWORD, newPassword);
        execute2(new Runnable() {
            @Override
            public void run() {
                new CommonApiHelper(ctx, 100014, callback).execute(params);
            }
        });
    }

    /**
     * Sends the old and new passwords under the short key names with user id and session id, and
     * no username.
     */
    public static void updatePassword(Context context, String oldPwd, String newPwd, ResultCallback<Void> callback) {
        final Context ctx = context;
        GlobalData globalData = DataManager.getInstance().getGlobalData(ctx);
        final Map<String, String> params = buildParams(ctx);
        params.put(KEY_PROTOCOL, String.valueOf(300002));
        params.put(KEY_USER_ID, String.valueOf(globalData.getUserData().getUserId()));
        params.put(KEY_SESSION_ID, globalData.getUserData().getSessionId());
        params.put(KEY_OLD_PWD, oldPwd);
        params.put(KEY_NEW_PWD, newPwd);
        execute2(new Runnable() {
            @Override
            public void run() {
                new CommonApiHelper(ctx, 300002, callback).execute(params);
            }
        });
    }

    /**
     * Reads nothing from GlobalData and sends user id "0" and an empty username, so it works
     * before any login; only the phone and code identify the account.
     */
    public static void checkFindPasswordCode(Context context, String phone, String validateCode, ResultCallback<Void> callback) {
        final Context ctx = context;
        final Map<String, String> params = buildParams(ctx);
        params.put(KEY_PROTOCOL, String.valueOf(100018));
        params.put(KEY_USER_ID, "0");
        params.put(KEY_USERNAME, "");
        params.put(KEY_PHONE, phone);
        params.put(KEY_VALIDATE_CODE, validateCode);
        execute2(new Runnable() {
            @Override
            public void run() {
                new CommonApiHelper(ctx, 100018, callback).execute(params);
            }
        });
    }

    /**
     * Sends user id without session id, together with the phone and validation code.
     */
    public static void verifyPhone(Context context, String phone, String validateCode, ResultCallback<Void> callback) {
        final Context ctx = context;
        GlobalData globalData = DataManager.getInstance().getGlobalData(ctx);
        final Map<String, String> params = buildParams(ctx);
        params.put(KEY_PROTOCOL, String.valueOf(300005));
        params.put(KEY_USER_ID, String.valueOf(globalData.getUserData().getUserId()));
        params.put(KEY_PHONE, phone);
        params.put(KEY_VALIDATE_CODE, validateCode);
        execute2(new Runnable() {
            @Override
            public void run() {
                new CommonApiHelper(ctx, 300005, callback).execute(params);
            }
        });
    }

    /**
     * The voucher list reply is parsed as AccountInfo by VoucherListApiHelper; only the session
     * fields are added.
     */
    public static void getVoucherList(Context context, ResultCallback<AccountInfo> callback) {
        final Context ctx = context;
        GlobalData globalData = DataManager.getInstance().getGlobalData(ctx);
        final Map<String, String> params = buildParams(ctx);
        params.put(KEY_PROTOCOL, String.valueOf(320004));
        params.put(KEY_USER_ID, String.valueOf(globalData.getUserData().getUserId()));
        params.put(KEY_SESSION_ID, globalData.getUserData().getSessionId());
        execute2(new Runnable() {
            @Override
            public void run() {
                new VoucherListApiHelper(ctx, 320004, callback).execute(params);
            }
        });
    }

    /**
     * The GlobalData lookup result is unused. Only plat is taken from the device fields, not the
     * full addDeviceParams set, and position is sent as a number.
     */
    public static void getPositionInfo(Context context, int position, ResultCallback<AppDownloadInfo> callback) {
        final Context ctx = context;
        DataManager.getInstance().getGlobalData(ctx);
        final Map<String, String> params = buildParams(ctx);
        params.put(KEY_PROTOCOL, String.valueOf(510001));
        params.put(KEY_POSITION, String.valueOf(position));
        params.put(KEY_PLAT, DeviceInfo.getPlatformType());
        execute2(new Runnable() {
            @Override
            public void run() {
                new AppDownloadApiHelper(ctx, 510001, callback).execute(params);
            }
        });
    }

    /**
     * Skipped entirely when the init data report flag is 0, and the callback is then never called.
     * Any other flag value lets it through, unlike reportStatistics, which needs exactly 2.
     */
    public static void reportFlag(Context context, int flag, int type, ResultCallback<Void> callback) {
        final Context ctx = context;
        GlobalData globalData = DataManager.getInstance().getGlobalData(ctx);
        if (globalData.getInitData().getReportFlag() == 0) {
            return;
        }
        final Map<String, String> params = buildParams(ctx);
        params.put(KEY_PROTOCOL, String.valueOf(400003));
        params.put(KEY_SYS_VERSION, DeviceInfo.getOsRelease());
        params.put(KEY_FLAG, String.valueOf(flag));
        params.put(KEY_TYPE, String.valueOf(type));
        execute2(new Runnable() {
            @Override
            public void run() {
                new CommonApiHelper(ctx, 400003, callback).execute(params);
            }
        });
    }

    /**
     * Sends sysversion and the session fields so the server can pick messages for this user;
     * MessageApiHelper parses the reply.
     */
    public static void getMessage(Context context, ResultCallback<MessageData> callback) {
        final Context ctx = context;
        GlobalData globalData = DataManager.getInstance().getGlobalData(ctx);
        final Map<String, String> params = buildParams(ctx);
        params.put(KEY_PROTOCOL, String.valueOf(400004));
        params.put(KEY_SYS_VERSION, DeviceInfo.getOsRelease());
        params.put(KEY_USER_ID, String.valueOf(globalData.getUserData().getUserId()));
        params.put(KEY_SESSION_ID, globalData.getUserData().getSessionId());
        execute2(new Runnable() {
            @Override
            public void run() {
                new MessageApiHelper(ctx, 400004, callback).execute(params);
            }
        });
    }

    /**
     * type is a String here and sent as given, and user id is sent without session id.
     */
    public static void reportMessage(Context context, String msgId, String type, ResultCallback<Void> callback) {
        final Context ctx = context;
        GlobalData globalData = DataManager.getInstance().getGlobalData(ctx);
        final Map<String, String> params = buildParams(ctx);
        params.put(KEY_PROTOCOL, String.valueOf(400005));
        params.put(KEY_SYS_VERSION, DeviceInfo.getOsRelease());
        params.put(KEY_USER_ID, String.valueOf(globalData.getUserData().getUserId()));
        params.put(KEY_MSG_ID, msgId);
        params.put(KEY_TYPE, type);
        execute2(new Runnable() {
            @Override
            public void run() {
                new CommonApiHelper(ctx, 400005, callback).execute(params);
            }
        });
    }

    /**
     * Gated like reportFlag, so it returns early only when the report flag is 0. It shares
     * protocol 400006 with reportStatistics and is told apart by errortype, which here is the
     * caller's value.
     */
    public static void reportError(Context context, int errorType, String errorMessage, ResultCallback<Void> callback) {
        final Context ctx = context;
        GlobalData globalData = DataManager.getInstance().getGlobalData(ctx);
        if (globalData.getInitData().getReportFlag() == 0) {
            return;
        }
        final Map<String, String> params = buildParams(ctx);
        params.put(KEY_PROTOCOL, String.valueOf(400006));
        params.put(KEY_SYS_VERSION, DeviceInfo.getOsRelease());
        params.put(KEY_ERROR_TYPE, String.valueOf(errorType));
        params.put(KEY_ERROR_MESSAGE, errorMessage);
        execute2(new Runnable() {
            @Override
            public void run() {
                new CommonApiHelper(ctx, 400006, callback).execute(params);
            }
        });
    }

    /**
     * Sent only when the report flag is exactly 2, so flag 1 allows error reports but drops these.
     * It reuses the error protocol with errortype fixed at 2 and the ErrorInfo serialized to JSON
     * as the message.
     */
    public static void reportStatistics(Context context, ErrorInfo errorInfo, ResultCallback<Void> callback) {
        final Context ctx = context;
        GlobalData globalData = DataManager.getInstance().getGlobalData(ctx);
        if (globalData.getInitData().getReportFlag() != 2) {
            return;
        }
        final Map<String, String> params = buildParams(ctx);
        params.put(KEY_PROTOCOL, String.valueOf(400006));
        params.put(KEY_SYS_VERSION, DeviceInfo.getOsRelease());
        params.put(KEY_ERROR_TYPE, String.valueOf(2));
        params.put(KEY_ERROR_MESSAGE, errorInfo.toJsonString());
        execute2(new Runnable() {
            @Override
            public void run() {
                new CommonApiHelper(ctx, 400006, callback).execute(params);
            }
        });
    }

    /**
     * Gated on the same report flag rule as reportFlag; it sends only the common fields and
     * sysversion.
     */
    public static void reportStartup(Context context, ResultCallback<Void> callback) {
        final Context ctx = context;
        GlobalData globalData = DataManager.getInstance().getGlobalData(ctx);
        if (globalData.getInitData().getReportFlag() == 0) {
            return;
        }
        final Map<String, String> params = buildParams(ctx);
        params.put(KEY_PROTOCOL, String.valueOf(400002));
        params.put(KEY_SYS_VERSION, DeviceInfo.getOsRelease());
        execute2(new Runnable() {
            @Override
            public void run() {
                new CommonApiHelper(ctx, 400002, callback).execute(params);
            }
        });
    }

    /**
     * addDeviceParams changes the map in place, so ignoring its return value is fine. User id is
     * sent without session id, together with imsi.
     */
    public static void getUnreadMessageCount(Context context, ResultCallback<Integer> callback) {
        final Context ctx = context;
        GlobalData globalData = DataManager.getInstance().getGlobalData(ctx);
        final Map<String, String> params = buildParams(ctx);
        addDeviceParams(ctx, params);
        params.put(KEY_PROTOCOL, String.valueOf(400007));
        params.put(KEY_IMSI, DeviceInfo.getImsi(ctx));
        params.put(KEY_USER_ID, String.valueOf(globalData.getUserData().getUserId()));
        execute2(new Runnable() {
            @Override
            public void run() {
                new UnreadMessageCountApiHelper(ctx, 400007, callback).execute(params);
            }
        });
    }

    /**
     * Needs no login: no user fields are sent, only the device fields, imsi, mac and the fixed
     * iosflag and sdkflag.
     */
    public static void getPayList(Context context, ResultCallback<PayListData> callback) {
        final Context ctx = context;
        final Map<String, String> params = buildParams(ctx);
        addDeviceParams(ctx, params);
        params.put(KEY_PROTOCOL, String.valueOf(400009));
        params.put(KEY_IMSI, DeviceInfo.getImsi(ctx));
        params.put(KEY_MAC, DeviceInfo.getWifiMacAddress(ctx));
        params.put(KEY_IOS_FLAG, "0");
        params.put(KEY_SDK_FLAG, "0");
        execute2(new Runnable() {
            @Override
            public void run() {
                new PayListApiHelper(ctx, 400009, callback).execute(params);
            }
        });
    }

    /**
     * The caller's sdkVersionCode overwrites the constant sdkversionid that buildParams wrote.
     * Screen orientation 2 gives vhflag "1" and every other value gives "2", and the plugin
     * version code is sent under cid.
     */
    public static void checkPluginUpdate(Context context, int sdkVersionCode, int pluginVersionCode, ResultCallback<PluginUpdateData> callback) {
        final Context ctx = context;
        GlobalData globalData = DataManager.getInstance().getGlobalData(ctx);
        final Map<String, String> params = buildParams(ctx);
        params.put(KEY_PROTOCOL, String.valueOf(400001));
        params.put(KEY_SYS_VERSION, DeviceInfo.getOsRelease());
        params.put(KEY_SDK_VERSION_ID, String.valueOf(sdkVersionCode));
        int vhFlag = 2;
        if (globalData.getScreenOrientation() == 2) {
            vhFlag = 1;
        }
        params.put(KEY_VH_FLAG, String.valueOf(vhFlag));
        params.put(KEY_CID, String.valueOf(pluginVersionCode));
        execute2(new Runnable() {
            @Override
            public void run() {
                new PluginUpdateApiHelper(ctx, 400001, callback).execute(params);
            }
        });
    }

    /**
     * Takes the user id from DataManager.getUserData instead of GlobalData's user data as the
     * other calls do, and sends the real name and id card number with the device fields.
     */
    public static void verifyRealName(Context context, String realName, String idCard, ResultCallback<Void> callback) {
        final Context ctx = context;
        final Map<String, String> params = buildParams(ctx);
        addDeviceParams(ctx, params);
        params.put(KEY_PROTOCOL, String.valueOf(400010));
        params.put(KEY_USER_ID, String.valueOf(DataManager.getInstance().getUserData(ctx).getUserId()));
        params.put(KEY_REAL_NAME, realName);
        params.put(KEY_ID_CARD, idCard);
        execute2(new Runnable() {
            @Override
            public void run() {
                new CommonApiHelper(ctx, 400010, callback).execute(params);
            }
        });
    }

    /**
     * Builds the same map as getPayList plus the sign from buildSign; the reply is parsed into
     * InitData, whose report flag later gates reportFlag, reportError, reportStatistics and
     * reportStartup.
     */
    public static void initSdk(Context context, ResultCallback<InitData> callback) {
        final Context ctx = context;
        final Map<String, String> params = buildParams(ctx);
        addDeviceParams(ctx, params);
        params.put(KEY_PROTOCOL, String.valueOf(400008));
        params.put(KEY_IMSI, DeviceInfo.getImsi(ctx));
        params.put(KEY_MAC, DeviceInfo.getWifiMacAddress(ctx));
        params.put(KEY_IOS_FLAG, "0");
        params.put(KEY_SDK_FLAG, "0");
        params.put(KEY_SIGN, buildSign(ctx));
        execute2(new Runnable() {
            @Override
            public void run() {
                new InitApiHelper(ctx, 400008, callback).execute(params);
            }
        });
    }
}
