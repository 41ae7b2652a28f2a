/*
 * Turns numeric error codes into user-facing text by mapping each code to the name of a string
 * resource, then resolving that name through ResourceUtil with the application context. Codes that
 * have no case of their own fall back to the unknown-error string. These include CODE_SUCCESS,
 * CODE_CANCEL, PASSWORD_ERROR and the 1002 held in defaultErrorCode.
 */
package com.rensavex.core.error;

import android.content.Context;

import com.rensavex.common.util.ResourceUtil;

/**
 * 错误信息（用字符串文件的key来存储）
 */
public class ErrorMessages {

    public static final int CODE_SUCCESS = 200;
    public static final int CODE_CANCEL = -100;
    public static final int CODE_NULL_DATA = 1000;
    /*易付宝支付密码错误*/
    public static final int CODE_EPAY_PSW_WRONG = 1029;
    /*登录密码错误*/
    public static final int PASSWORD_ERROR = 1003;

    public static final int CODE_NETWORK_ERROR = 2000;
    // 接口请求失败
    public static final int CODE_REQUEST_FAIL = 2001;
    public static final int CODE_JSON_PARSE = 2002;
    public static final int CODE_REQUEST_PARAM = 2003;

    //订单号重复
    public static final int CODE_ORDERNUM_REPEAT = 3001;

    /**
     * Public and not final, so any code can reassign it at run time.
     */
    public static int defaultErrorCode = 1002;

    private static String getMessageKey(int errorCode) {
        switch (errorCode) {
            case CODE_NULL_DATA:
                return "my_string_error_receive_null_data";
            case CODE_EPAY_PSW_WRONG:
                return "my_string_error_epay_psw_wrong";
            case CODE_NETWORK_ERROR:
                return "my_string_error_network_disconnected";
            case CODE_REQUEST_FAIL:
                return "my_string_error_request_fail";
            case CODE_JSON_PARSE:
                return "my_string_error_json_parse";
            case CODE_REQUEST_PARAM:
                return "my_string_error_request_param";
            case CODE_ORDERNUM_REPEAT:
                return "my_string_error_ordernum_repeat";
            default:
                return "my_string_error_unknown";
        }
    }

    public static String getMessage(Context context, int errorCode) {
        // The context must be non-null, because getApplicationContext is called on it before any
        // lookup.
        return ResourceUtil.getString(context.getApplicationContext(), getMessageKey(errorCode));
    }
}
