/*
 * Opens the messaging app addressed to a number through an ACTION_SENDTO intent with an smsto URI.
 * On a device with no SMS handler, it only logs a warning.
 */
package com.rensavex.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 短信
 */
public class SmsUtil {

    private static final String TAG = LogUtil.prefixTag("SmsUtil");

    /**
     * Opens the SMS app with a new message to phone. The user sends it, so no SEND_SMS permission
     * is needed.
     */
    public static void sendSms(Context context, String phone) {
        // Uri.fromParts encodes phone as the scheme-specific part, so characters such as '#' are
        // escaped instead of breaking the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", phone, null));
        // NEW_TASK lets this start from a non-activity context, such as the application context,
        // which would otherwise throw.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.warnWithThrowable(TAG, "sendSms: no SMS app", e);
        }
    }
}
