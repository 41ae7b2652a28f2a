/*
 * Relays two server calls, device activation and init configuration, to a caller's ResultCallback.
 * Each method sends one ApiClient request and posts the outcome to the UI thread through
 * AppContext.runOnUiThread. An empty server error message is replaced by the localized text that
 * ErrorMessages gives for the error code. No state is kept between calls.
 */
package com.rensavex.core.manager;

import android.content.Context;

import com.rensavex.common.util.StringUtil;
import com.rensavex.core.api.ApiClient;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.bean.ActivateResult;
import com.rensavex.core.bean.InitData;
import com.rensavex.core.error.ErrorMessages;
import com.rensavex.core.app.AppContext;

/**
 * <p>
 * 类描述：初始化加载
 * </p>
 */
public class InitLoader {

    /**
     * 加载用户信息
     *
     * @param ctx      上下文
     * @param callBack 用户信息加载成功回调
     */
    public static void activateDevice(final Context ctx, final ResultCallback<ActivateResult> callBack) {
        // The request is sent even when callBack is null. Its outcome is then dropped.
        ApiClient.activate(ctx, new ResultCallback<ActivateResult>() {

            @Override
            public void onSuccess(ActivateResult result) {
                handleResult(result);
            }

            // The result is final so the posted Runnable can capture it. The caller's onSuccess
            // therefore always runs on the UI thread, never on the thread that delivered the
            // response.
            private void handleResult(final ActivateResult result) {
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
                            // The error code passes through unchanged, and only the message text
                            // may be replaced.
                            callBack.onError(code, StringUtil.isEmpty(message) ? ErrorMessages.getMessage(ctx, code) : message);
                        }
                    });
                }
            }
        });
    }

    /**
     * 加载配置信息
     *
     * @param ctx      上下文
     * @param callBack 配置数据加载成功回调
     */
    public static void loadInitData(final Context ctx, final ResultCallback<InitData> callBack) {
        // Same pattern as activateDevice: the request always goes out, and results are posted to the
        // UI thread only when a callback exists.
        ApiClient.initSdk(ctx, new ResultCallback<InitData>() {
            @Override
            public void onSuccess(InitData result) {
                handleResult(result);
            }

            // Mirrors activateDevice's helper, posting the init data to the caller on the UI
            // thread.
            private void handleResult(final InitData result) {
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
                            // As in activateDevice, an empty message is swapped for the code's
                            // localized text.
                            callBack.onError(code, StringUtil.isEmpty(message) ? ErrorMessages.getMessage(ctx, code) : message);
                        }
                    });
                }
            }
        });
    }
}
