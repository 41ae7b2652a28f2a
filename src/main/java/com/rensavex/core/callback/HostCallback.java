/*
 * Callback through which the core reports the outcome of an action, along with its values, to the
 * host.
 */
package com.rensavex.core.callback;

/**
 * 内核通知宿主的结果
 */
public interface HostCallback {

    void onResult(String action, boolean absResult, int statusCode, int config1, String userInfo,
            String extraStr, String key, Object floatItem, Object floatWindowStatus);
}
