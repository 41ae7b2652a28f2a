/*
 * Holds the SDK core's shared constants, grouped by topic into nested static final classes. The
 * groups cover preference keys, numeric mode and type codes, network tuning values, server
 * addresses, plugin class names, storage paths and floating-window settings, plus the string keys
 * and function names in IntentKeys. Every field outside StoragePaths is a compile-time constant,
 * which Java copies into each class that reads it, so a changed value reaches a caller only once
 * that caller is recompiled. StoragePaths instead builds its strings when that nested class is
 * first loaded, from the external storage directory reported at that moment.
 */
package com.rensavex.core.data;

import android.os.Environment;

public class Constants {

    /**
     * SDK版本
     */
    public static final class SdkVersion {
        /**
         * The code 513 repeats the digits of the name 5.1.3, so comparing codes orders versions
         * the same way the dotted name does only while each part stays a single digit; a name like
         * 5.1.10 would no longer fit that pattern.
         */
        public static final int SDK_VERSION_CODE = 513;
        public static final String SDK_VERSION_NAME = "5.1.3";
        public static final int SDK_SUB_VERSION_CODE = 213;
    }

    /**
     * String keys for the preference store; a stored value is filed under the key's text, so
     * changing a string here leaves data saved under the old text unreachable to code built with
     * the new one.
     */
    public static final class PrefKeys {
        public final static String KEY_INIT_URL_INDEX = "init_url_index";
        public final static String KEY_LINK_ID = "link_id";
        public final static String KEY_ACTIVATION = "activation";
        public final static String KEY_ORDER = "order";
        public final static String KEY_USERNAME = "username";
        public final static String PASSWORD = "password";

        //短信登录对应的手机号
        public final static String KEY_SMS_LOGIN_PHONE = "sms_login_phone";
        public final static String KEY_SMS_LOGIN_TOKEN = "sms_login_token";
        public final static String KEY_USER_LOGIN_TYPE = "user_login_type";

        public static final String KEY_NOTICE_INIT_COUNT = "notice_init_count";
        public static final String KEY_NOTICE_LOGIN_COUNT = "notice_login_count";

        public static final String KEY_PLUGIN_INIT_FAIL_COUNT = "plugin_init_fail_count";
        public static final String KEY_PLUGIN_INSTALL_FAIL_COUNT = "plugin_install_fail_count";

        public static final String KEY_APP_PACKET_LIST_ID = "app_packet_list_id";

        // 支付没回调过
        public static final String KEY_PAY_NO_CALLBACK = "pay_no_callback";
        public static final String KEY_HOST_DATA = "host_data";
        /**
         * DataManager writes and reads the whole GlobalData object under KEY_CORE_DATA, and its
         * clearCache overwrites this entry, KEY_HOST_DATA and KEY_ORDER with empty strings in one
         * step.
         */
        public static final String KEY_CORE_DATA = "core_data";


        public static final String KEY_FORCE_SDK_MODE = "force_sdk_mode";
        public static final String KEY_UPDATE_PLUGIN_PATH = "update_plugin_path";
        /**
         * sdk版本记录
         */
        public static final String KEY_SDK_VERSION_RECORD = "sdk_version_record";

        public static final String KEY_INVALID_VERSION = "invalid_version";
    }

    /**
     * 登录界面模式类型
     */
    public static final class LoginMode {
        public final static int MODE_0 = 0;
        public final static int MODE_1 = 1;
        public final static int MODE_2 = 2;
    }

    /**
     * sdk模式类型
     */
    public static final class SdkModeType {
        public final static int TYPE_1 = 1;
        public final static int TYPE_2 = 2;
    }

    /**
     * 结果提示类型
     */
    public static final class ResultType {
        /**
         * Codes 0 to 6 each have one plain TYPE_n name, and the lettered names below reuse those
         * values rather than adding new ones.
         */
        public final static int TYPE_0 = 0;
        public final static int TYPE_1 = 1;
        public final static int TYPE_2 = 2;
        public final static int TYPE_3 = 3;
        public final static int TYPE_4 = 4;
        public final static int TYPE_5 = 5;
        public final static int TYPE_6 = 6;
        /**
         * TYPE_1B and TYPE_1C equal TYPE_1, TYPE_2B, TYPE_2C and TYPE_2D equal TYPE_2, and TYPE_0B
         * equals TYPE_0, so a code of 1 matches three names at once; a single switch can list only
         * one name per value, because Java rejects duplicate case labels.
         */
        public static final int TYPE_1B = 1;
        public static final int TYPE_2B = 2;
        public static final int TYPE_1C = 1;
        public static final int TYPE_2C = 2;
        public static final int TYPE_0B = 0;
        public static final int TYPE_2D = 2;
    }

    /**
     * option的模式类型
     */
    public static final class OptionMode {
        public final static int MODE_0 = 0;
        public final static int MODE_1 = 1;
        public final static int MODE_2 = 2;
        /**
         * MODE_3 and MODE_4 repeat the values of MODE_1 and MODE_2, so an option mode of 1
         * compares equal to both MODE_1 and MODE_3.
         */
        public static final int MODE_3 = 1;
        public static final int MODE_4 = 2;
    }

    /**
     * 用户登录类型
     */
    public static final class LoginType {
        /**
         * The values are not contiguous: 3 and 4 have no name here, so a received 3 or 4 matches
         * none of these login types.
         */
        public final static int TYPE_DEFAULT = 0;
        public final static int TYPE_ACCOUNT = 1;
        public final static int TYPE_PHONE = 2;
        public final static int TYPE_THIRD_PARTY = 5;
        public final static int TYPE_GUEST = 6;
    }


    /**
     * 网络请求工具相关
     */
    public static final class NetworkConfig {
        public static final String METHOD_GET = "get";
        public static final String CHARSET_NAME = "UTF-8";
        public final static String KEY_INIT_SDK_MODE = "init_sdk_mode";
        /**
         * RETRY_COUNT and MAX_RETRY both hold 3 but are separate names, so changing one leaves the
         * other as it is; the units of the interval and the timeout depend on the code that reads
         * them.
         */
        public static final int RETRY_INTERVAL = 5;
        /**
         * 重试次数
         */
        public static final int RETRY_COUNT = 3;
        /**
         * 缓冲区
         */
        public static final int BUFFER_SIZE = 100;
        public static final int TIMEOUT_SECONDS = 60;

        /**
         * 请求接口的最大尝试次数
         */
        public static final int MAX_RETRY = 3;
    }


    /**
     * Test and production addresses are separate constants; in each environment the _ALT entry,
     * and in production also INIT_URL_BACKUP, holds the same text as its primary, so choosing one
     * of them over the primary reaches the same address.
     */
    public static final class ServerUrls {
        //测试环境
        public static final String ACTIVATION_URL_TEST = "http://test.sdk.gamevendor.example/myactivation/activation";
        public static final String ACTIVATION_URL_TEST_ALT = "http://test.sdk.gamevendor.example/myactivation/activation";
        public static final String INIT_URL_TEST = "http://test.sdk.gamevendor.example/myinit/init";
        public static final String INIT_URL_TEST_ALT = "http://test.sdk.gamevendor.example/myinit/init";

        //生产环境
        public static final String ACTIVATION_URL = "http://active.gamevendor.example/activation";
        public static final String ACTIVATION_URL_ALT = "http://active.gamevendor.example/activation";
        public static final String INIT_URL = "http://init.gamevendor.example/init";
        public static final String INIT_URL_ALT = "http://init.gamevendor.example/init";
        public static final String INIT_URL_BACKUP = "http://init.gamevendor.example/init";
    }

    /**
     * ServerUrl类型
     */
    public static final class ServerUrlType {
        public final static int TYPE_2 = 2;
        public final static int TYPE_1 = 1;
        public final static int TYPE_0 = 0;
    }

    public static final class PluginConstants {
        public final static int MODE_0 = 0;
        public final static int MODE_1 = 1;
        /**
         * These class and package names are plain strings that the compiler never checks, so
         * renaming or moving those classes, or changing the package, needs a matching edit here or
         * any lookup by name fails only at run time.
         */
        public final static String HOST_SERVICE_CLASS = "com.rensavex.host.sdkmode.HostService";
        public final static String PLUGIN_SERVICE_CLASS = "com.rensavex.core.plugin.MyPluginService";
        public final static String PLUGIN_PACKAGE = "com.rensavex.plugin";
    }

    /**
     * 初始化状态
     */
    public static final class InitState {
        /**
         * The values rise from idle through running to done, so a check such as state < STATE_DONE
         * covers both the idle and the running state.
         */
        public final static int STATE_IDLE = 0;
        public final static int STATE_RUNNING = 1;
        public final static int STATE_DONE = 2;
    }

    public static final class ItemType {
        public static final int TYPE_0 = 0;
        public static final int TYPE_1 = 1;
        public static final int TYPE_2 = 2;
        public final static int TYPE_3 = 3;
        public final static int TYPE_4 = 4;
    }

    public static final class Level {
        public static final int LEVEL_1 = 1;
        public static final int LEVEL_2 = 2;
    }

    public static final class Kind {
        public static final int KIND_1 = 1;
        public static final int KIND_2 = 2;
    }

    /**
     * 存储路径
     */
    public static final class StoragePaths {
        /**
         * Evaluated once, when StoragePaths is first loaded, by asking Environment for the
         * external storage directory and appending /gamesdk; every other path in this class is
         * built from it, so they all move together if it changes.
         */
        public final static String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gamesdk";
        /**
         * DOWNLOAD_DIR has no trailing slash, while the portrait, landscape and crash directories
         * end with one, so a file name is added as DOWNLOAD_DIR + "/" + name but as
         * PLUGIN_PORTRAIT_DIR + name; PLUGIN_INFO_FILE names a file, not a directory.
         */
        public final static String DOWNLOAD_DIR = ROOT_DIR + "/down";
        public final static String PLUGIN_INFO_FILE = ROOT_DIR + "/plugin/basesdktestplugininfo.txt";
        public final static String PLUGIN_PORTRAIT_DIR = ROOT_DIR + "/plugin/portrait/";
        public final static String PLUGIN_LANDSCAPE_DIR = ROOT_DIR + "/plugin/landscape/";
        public final static String LOCAL_PLUGIN_PORTRAIT_DIR = ROOT_DIR + "/localplugin/portrait/";
        public final static String LOCAL_PLUGIN_LANDSCAPE_DIR = ROOT_DIR + "/localplugin/landscape/";
        public final static String CRASH_DIR = ROOT_DIR + "/crash/";
    }


    /**
     * With CENTER at 6 between TYPE_5 and TYPE_7 and OTHER at 0, the item types run without gaps
     * from 0 to 8.
     */
    public static final class FloatItemType {
        public static final int OTHER = 0;
        public static final int TYPE_1 = 1;
        public static final int TYPE_2 = 2;
        public static final int TYPE_3 = 3;
        public static final int TYPE_4 = 4;
        public static final int TYPE_5 = 5;
        public static final int CENTER = 6;//中间
        public static final int TYPE_7 = 7;
        public final static int TYPE_8 = 8;
    }

    public static final class FloatConfig {
        /**
         * Java float literal in the 0 to 1 range; if applied as an Android view alpha, 0.6 keeps
         * the view 60 percent opaque.
         */
        public final static float FLOAT_ALPHA = 0.6F;
        public static final int FLOAT_VALUE_0 = 0;
        public static final int FLOAT_VALUE_1 = 1;
        public static final int FLOAT_VALUE_2 = 2;
        public static final int FLOAT_VALUE_3 = 3;
        public static final int FLOAT_VALUE_4 = 4;
        public static final int FLOAT_VALUE_5 = 5;
        public static final int FLOAT_VALUE_9 = 9;
        public static final int FLOAT_VALUE_10 = 10;

        public static final int FLOAT_STATE_0 = 0;
        public static final int FLOAT_STATE_1 = 1;
        public static final int FLOAT_STATE_2 = 2;
        public static final int FLOAT_STATE_3 = 3;
        public static final int FLOAT_STATE_4 = 4;
        public static final int FLOAT_STATE_5 = 5;

        /**
         * Position is kept as two separate string keys, so a saved place needs both X and Y
         * written, and both read back, to be complete.
         */
        public final static String KEY_FLOAT_PLACE_X = "float_place_x";
        public final static String KEY_FLOAT_PLACE_Y = "float_place_y";
        public final static int FLOAT_DURATION_SHORT = 300;

        public final static int DELAY_SHORT = 3000;
        public static final int DELAY_LONG = 6000;

        /**
         * The three INVALID_ values are -1, which no zero-based id, index or list position can
         * equal, so they can mark that no valid one is set.
         */
        public static final int INVALID_ID = -1;
        public static final int INVALID_INDEX = -1;
        public static final int INVALID_POSITION = -1;
    }

    public static final class FeatureFlags {
        /**
         * Unlike the lower-case keys elsewhere in this class, these are written in upper case, and
         * a string key matches only when the case is the same.
         */
        public static final String KEY_FLOAT_HW_STATUS = "FLOAT_HW_STATUS";
        public static final String KEY_ENABLE_HOTFIX = "MY_ENABLE_HOTFIX";
    }

    public static final class IntentKeys {
        public static final int REQUEST_TYPE_1 = 1;
        public static final int REQUEST_TYPE_2 = 2;
        public static final int REQUEST_TYPE_3 = 3;
        public static final int REQUEST_TYPE_4 = 4;

        public static final int RESULT_TYPE_1 = 1;
        public static final int RESULT_TYPE_2 = 2;
        public static final int RESULT_TYPE_3 = 3;
        public static final int RESULT_TYPE_0 = 0;
        /**
         * Request and result codes are numbered separately, and RESULT_TYPE_1B equals
         * RESULT_TYPE_1, so a result of 1 matches either name.
         */
        public static final int RESULT_TYPE_1B = 1;

        /**
         * Every FUNC_ value in this class, including those declared further down, is a distinct
         * string, so each can be told apart by string equality; a new function name must not reuse
         * existing text.
         */
        public static final String FUNC_INIT = "func_init";
        public static final String FUNC_LOGIN = "func_login";
        public static final String FUNC_SWITCH_ACCOUNT = "func_switch_account";
        public static final String FUNC_PAY = "func_pay";
        public static final String FUNC_SAVE_PLUGIN_UPDATE_INFO = "func_save_plugin_update_info";
        public static final String FUNC_SAVE_PLUGIN_INFO = "func_save_plugin_info";
        public static final String FUNC_FORCE_EXIT = "func_force_exit";
        public static final String FUNC_UPDATE_MAIN_FLOAT = "func_update_main_float";
        public static final String FUNC_UPDATE_FLOAT_ITEM = "func_update_float_item";
        public static final String FUNC_CHECK_PLUGIN_VERSION = "func_check_plugin_version";//检查插件版本
        public static final String FUNC_EXIT = "func_exit";
        public static final String FUNC_INIT_FLOAT = "func_init_float";
        public static final String FUNC_IS_FLOAT_CAN_SHOW = "func_is_float_can_show";
        public static final String FUNC_COLLECT = "func_collect";

        public static final String KEY_FUNCTION = "function";
        public static final String KEY_RESULT_FUNCTION = "result_function";
        public static final String KEY_VALUE_INT = "value_int";
        public static final String KEY_VALUE_STRING = "value_string";
        public static final String KEY_VALUE_BOOLEAN = "value_boolean";
        public static final String KEY_VALUE_PARCELABLE = "value_parcelable";

        /**
         * The numbered variants let two values of the same type sit side by side under different
         * keys, for example an int under value_int and a second int under value_int2.
         */
        public static final String KEY_VALUE_INT2 = "value_int2";
        public static final String KEY_VALUE_STRING2 = "value_string2";
        public static final String KEY_VALUE_STRING3 = "value_string3";
        public static final String KEY_VALUE_PARCELABLE2 = "value_parcelable2";

        /**
         * 宿主版本信息
         */
        public final static String KEY_APP_VERSION_CODE = "AppVersionCode";
        /**
         * These keys use capitalised camel case, unlike the snake-case keys above, and have to be
         * spelled exactly the same wherever they are read or written.
         */
        public final static String KEY_APP_VERSION_NAME = "AppVersionName";
        public final static String KEY_HOST_VERSION_CODE = "HostVersionCode";
        public final static String KEY_HOST_VERSION_NAME = "HostVersionName";
        public final static String KEY_HOST_SUB_VERSION_CODE = "HostSubVersionCode";
        /**
         * 宿主信息
         */
        public final static String KEY_HOST_PACKAGE_NAME = "HostPackageName";
        public final static String KEY_HOST_APP_NAME = "HostAppName";
        /**
         * 游戏信息
         */
        public final static String KEY_APP_ID = "AppId";
        public final static String KEY_SIGN_KEY = "SignKey";
        public final static String KEY_PACKET_ID = "PacketId";
        public final static String KEY_DEBUG_MODE = "DebugMode";
        public final static String KEY_ORIENTATION = "Orientation";

        /**
         * collectData 信息
         */
        public static final String KEY_COLLECT_TYPE = "collect_type";
        public static final String KEY_COLLECT_SERVER_ID = "collect_server_id";
        public static final String KEY_COLLECT_ROLE_NAME = "collect_role_name";
        public static final String KEY_COLLECT_ROLE_LEVEL = "collect_role_level";

        public static final String KEY_PAY_PRICE = "pay_price"; // 支付金额
        public static final String KEY_PAY_ORDER = "pay_order";     // 订单号
        public static final String KEY_PAY_DESC = "pay_desc";     // 支付描述
        public static final String KEY_PAY_SERVER_ID = "pay_server_id";     // 区服id

        public static final String KEY_COLLECT_EXTRA = "collect_extra";

        /**
         * These FUNC_ strings continue the set begun with FUNC_INIT and follow the same rule: each
         * text must differ from all the others.
         */
        public static final String FUNC_GO_TO_USER_CENTER = "func_go_to_user_center";
        public static final String FUNC_DESTROY = "func_destroy";
        public static final String FUNC_ON_FLOAT_CLICK = "func_on_float_click";
        public static final String FUNC_ON_FLOAT_ITEM_CLICK = "func_on_float_item_click";
        public static final String FUNC_HANDLE_FUNCTION = "func_handle_function";
        public static final String FUNC_REPORT_ERROR = "func_report_error";
        public static final String FUNC_STOP_HOST_SERVICE = "func_stop_host_service";
        public static final String FUNC_SWITCH_ACCOUNT_RESULT = "func_switch_account_result";
    }
}
