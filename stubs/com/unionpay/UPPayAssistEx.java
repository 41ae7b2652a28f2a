/*
 * Stand-in for the UnionPay payment plugin's entry class, a billing service that is not served
 * by any registry. startPay opens the stand-in's pay screen for a result, as the plugin does;
 * that screen answers unpaid ("cancel" in the pay_result extra) unless a test's own call has set
 * another answer with setPayResult.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

    public static final int REQUEST_CODE = 10;

    private static final String UNPAID = "cancel";

    private static volatile String payResult = UNPAID;

    /**
     * For tests only: the pay_result that the next payment answers.
     */
    public static void setPayResult(String result) {
        payResult = result;
    }

    public static String takePayResult() {
        String result = payResult;
        payResult = UNPAID;
        return result;
    }

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("tn", orderInfo);
        intent.putExtra("mode", mode);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}
