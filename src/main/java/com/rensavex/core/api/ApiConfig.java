/*
 * Maps an API code to the base URL its request must be sent to. The codes are split into five
 * groups, each tied to one address. Group one uses the init address held in GlobalData; the others
 * use the account, login, pay or report address from the InitData stored after a successful init
 * request. BaseApiHelper.getUrl calls getBaseUrl with the helper's apiType, so a new code needs a
 * group here, or its requests get an empty URL.
 */
package com.rensavex.core.api;

import android.content.Context;

import com.rensavex.core.data.DataManager;
import com.rensavex.core.data.GlobalData;

/**
 * API 类型与基础 URL 的对应关系
 */
public class ApiConfig {

    /**
     * Request type codes; each one appears in exactly one group below, and that group decides its
     * base URL.
     */
    public static final int CODE_100001 = 100001;
    public static final int CODE_100002 = 100002;
    public static final int CODE_100003 = 100003;

    public static final int CODE_100013 = 100013;
    public static final int CODE_100014 = 100014;
    public static final int CODE_100015 = 100015;
    public static final int CODE_100016 = 100016;
    public static final int CODE_100018 = 100018;
    public static final int CODE_100019 = 100019;

    public static final int CODE_120029 = 120029;

    public static final int CODE_300001 = 300001;
    public static final int CODE_300002 = 300002;
    public static final int CODE_300003 = 300003;
    public static final int CODE_300004 = 300004;
    public static final int CODE_300005 = 300005;
    public static final int CODE_300006 = 300006;

    public static final int CODE_320003 = 320003;
    public static final int CODE_320004 = 320004;
    public static final int CODE_320005 = 320005;
    public static final int CODE_320006 = 320006;

    public static final int CODE_330001 = 330001;

    public static final int CODE_400001 = 400001;

    public static final int CODE_400002 = 400002;
    public static final int CODE_400003 = 400003;
    public static final int CODE_400004 = 400004;
    public static final int CODE_400005 = 400005;
    public static final int CODE_400006 = 400006;

    public static final int CODE_400007 = 400007;
    public static final int CODE_400008 = 400008;
    public static final int CODE_400009 = 400009;
    public static final int CODE_400010 = 400010;

    public static final int CODE_420001 = 420001;
    public static final int CODE_420002 = 420002;
    public static final int CODE_420003 = 420003;
    public static final int CODE_420004 = 420004;

    public static final int CODE_500001 = 500001;
    public static final int CODE_500002 = 500002;
    public static final int CODE_510001 = 510001;

    // group one
    private static final int[] GROUP_ONE_CODE = { CODE_100001, CODE_400008,
            CODE_400009, CODE_400001 };

    // group two
    private static final int[] GROUP_TWO_CODE = { CODE_100002, CODE_100015,
            CODE_420001, CODE_420002, CODE_400010, CODE_100013, CODE_100018,
            CODE_100016, CODE_100014, CODE_300002, CODE_100019, CODE_300003,
            CODE_300001, CODE_300005, CODE_330001, CODE_320004, CODE_320005,
            CODE_300006, CODE_320003, CODE_400004, CODE_400007, CODE_510001 };

    // group three
    private static final int[] GROUP_THREE_CODE = { CODE_100003, CODE_420003,
            CODE_420004, CODE_120029 };

    // group four
    private static final int[] GROUP_FOUR_CODE = { CODE_500001, CODE_300004,
            CODE_500002, CODE_320006 };

    // group five
    private static final int[] GROUP_FIVE_CODE = { CODE_400002, CODE_400003,
            CODE_400005, CODE_400006 };

    /**
     * Linear scan of a small array: true on the first match, and false for an empty array or no
     * match.
     */
    private static boolean contains(int respCode, int[] codes) {
        for (int code : codes) {
            if (code == respCode) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests the groups in order and returns the first match; since no code sits in two groups, the
     * order does not change the result. Example: 300004 is absent from groups one to three and
     * present in group four, so it gets the pay URL. Group one reads the init URL recorded by
     * InitApiHelper.getUrl, and the other groups read InitData, which InitApiHelper stores on
     * success.
     */
    public static String getBaseUrl(Context context, int apiType) {
        GlobalData globalData = DataManager.getInstance().getGlobalData(
                context);
        if (contains(apiType, GROUP_ONE_CODE)) {
            return globalData.getInitUrl();
        } else if (contains(apiType, GROUP_TWO_CODE)) {
            return globalData.getInitData().getAccountUrl();
        } else if (contains(apiType, GROUP_THREE_CODE)) {
            return globalData.getInitData().getLoginUrl();
        } else if (contains(apiType, GROUP_FOUR_CODE)) {
            return globalData.getInitData().getPayUrl();
        } else if (contains(apiType, GROUP_FIVE_CODE)) {
            return globalData.getInitData().getReportUrl();
        }
        // Any code outside all groups yields an empty string rather than null.
        return "";
    }
}
