/*
 * Checks for callers that are about to show UI. isActive rejects an activity that is null,
 * finishing or destroyed, and isPortrait reads the orientation from the current configuration.
 */
package com.rensavex.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Activity 状态检查
 */
public class ActivityChecks {

    /**
     * true while the activity can still show UI, i.e. it is neither finishing nor destroyed.
     */
    public static boolean isActive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * true when the context's current configuration is portrait.
     */
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }
}
