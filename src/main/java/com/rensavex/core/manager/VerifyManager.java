/*
 * Makes flows wait for real-name verification, based on the cached UserData. checkVerifyId uses
 * the pay-state field, and checkVerifyStatus uses the login-state field. Each completes the
 * callback on the UI thread right away when no check is needed or the user is already verified.
 * Otherwise it stores the callback statically and starts VerifyIdActivity. submitIdVerify sends a
 * name and ID number to the server and, on success, marks the cached user as verified before
 * telling the caller. notifyVerifyCallback fires the stored callback once.
 */
package com.rensavex.core.manager;

import android.content.Context;

import com.rensavex.common.util.StringUtil;
import com.rensavex.core.activity.VerifyIdActivity;
import com.rensavex.core.api.ApiClient;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.callback.Callback;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.error.ErrorMessages;
import com.rensavex.core.app.AppContext;

/**
 * <p>
 * 类描述：实名验证管理类
 * </p>
 */
public class VerifyManager {

    private static VerifyManager instance;

    /**
     * Only one pending callback is held. A second check that opens the activity replaces the
     * first.
     */
    private static Callback<Void> verifyCallback;

    private VerifyManager() {

    }

    /**
     * 获取VerifyManager单例
     *
     * @return VerifyManager单例
     */
    public static VerifyManager getInstance() {
        if (instance == null) {
            instance = new VerifyManager();
        }
        return instance;
    }

    /**
     * 如果未实名验证，请先实名(根据实名验证模式和缓存检查本地实名验证状态)
     *
     * @param ctx    上下文
     * @param type   传给实名验证界面的类型
     * @param callBack 实名验证成功的回调
     */
    public static void checkVerifyId(Context ctx, int type, Callback<Void> callBack) {
        UserData userData = DataManager.getInstance().getUserData(ctx);
        // A value of 0 means no check is needed for this path. A value of 2 is passed to the
        // activity as its boolean flag.
        int verifyType = userData.getAuthenticationPayState();
        boolean verified = userData.isAuth();
        // With verifyType 0 or a verified user, the caller proceeds at once. With verifyType 1 and
        // an unverified user, the activity opens with false, and with verifyType 2 it opens with
        // true.
        if (verifyType == 0 || verified) {
            if (callBack != null) {
                AppContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onResult(null);
                    }
                });
            }
        } else {
            // The callback is stored for notifyVerifyCallback to fire once the activity finishes.
            verifyCallback = callBack;
            VerifyIdActivity.start(ctx, type, verifyType == 2);
        }
    }

    /**
     * 根据服务器返回的实名验证状态如果未实名验证，请先实名验证
     *
     * @param ctx      上下文
     * @param callBack 实名验证成功的回调
     */
    public static void checkVerifyStatus(Context ctx, Callback<Void> callBack) {
        UserData userData = DataManager.getInstance().getUserData(ctx);
        // Here a state of 1, not 0, lets the user through. A state of 2 sets the activity's
        // boolean flag.
        int verifyStatus = userData.getAuthenticationLoginState();
        boolean verified = userData.isAuth();
        if (verifyStatus == 1 || verified) {
            if (callBack != null) {
                AppContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onResult(null);
                    }
                });
            }
        } else {
            verifyCallback = callBack;
            // This path always passes VerifyIdActivity.FROM_LOGIN as the type, unlike
            // checkVerifyId, which takes a type from its caller.
            VerifyIdActivity.start(ctx, VerifyIdActivity.FROM_LOGIN, verifyStatus == 2);
        }
    }

    /**
     * 实名验证
     *
     * @param ctx      上下文
     * @param name     真实姓名
     * @param idNum    身份证号
     * @param callBack 实名验证的回调
     */
    public static void submitIdVerify(final Context ctx, String name, String idNum, final ResultCallback<Void> callBack) {
        ApiClient.verifyRealName(ctx, name, idNum, new ResultCallback<Void>() {

            @Override
            public void onSuccess(final Void result) {
                // The verified flag is set and the cache saved before the caller is told, so later
                // checks pass without calling the server.
                DataManager.getInstance().getUserData(ctx).setAuth(true);
                DataManager.getInstance().saveCache(ctx);
                if (callBack != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(result);
                        }
                    });
                }
            }

            @Override
            public void onError(final int code, final String message) {
                if (callBack != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the cached verified flag is left as it was.
                            callBack.onError(code, StringUtil.isEmpty(message) ? ErrorMessages.getMessage(ctx, code) : message);
                        }
                    });
                }
            }
        });
    }

    /**
     * 实名验证回调
     */
    public void notifyVerifyCallback() {
        // The stored callback is cleared here, so it runs once for the check that set it.
        final Callback<Void> callback = verifyCallback;
        verifyCallback = null;
        // Nothing is posted when no check is waiting.
        if (callback != null) {
            AppContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(null);
                }
            });
        }
    }
}
