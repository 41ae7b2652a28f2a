/*
 * Logout request: the reply is checked as a data-less response, and on success the local session
 * state is cleared before the callback is told.
 */
package com.rensavex.core.api2;

import android.content.Context;

import com.rensavex.common.util.LogUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.data.DataManager;

public class LogoutApiHelper extends CommonApiHelper {
    private static final String TAG = LogUtil
            .prefixTag("LogoutApiHelper");

    public LogoutApiHelper(Context context, int apiType, ResultCallback<Void> callback) {
        super(context, apiType, callback);
    }

    @Override
    protected void onSuccess(Void t) {
        // Resets the float flag and clears cached user data before super delivers success; on
        // failure nothing is cleared.
        DataManager.getInstance().getGlobalData(context)
                .setRemoveFloatMark(false);
        DataManager.getInstance().clearUserData(context);

        super.onSuccess(t);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
