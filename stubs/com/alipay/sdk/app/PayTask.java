/*
 * Stand-in for the Alipay client SDK's PayTask, a billing service that is not served by any
 * registry. It takes no payment: payV2 answers unpaid (resultStatus "6001", cancelled by the
 * user) unless a test's own call has set another status with setResultStatus.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String UNPAID = "6001";

    private static volatile String resultStatus = UNPAID;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the status that the next payV2 answers.
     */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public String getVersion() {
        // This stub returns fixed text, while Alipay's getVersion reports the SDK's version.
        return "stand-in";
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "");
        resultStatus = UNPAID;
        return result;
    }
}
