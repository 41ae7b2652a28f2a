/*
 * Page-level events a CommonWebViewClient reports: JS bridge calls with the native result, page
 * start and finish, and whether to intercept a URL.
 */
package com.rensavex.core.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * CommonWebViewClient 的页面回调
 */
public interface WebPageListener extends ViewClientCallback {

    /**
     * H5 通过 JS2And 调用原生后回调
     *
     * @param command    H5传回来的命令
     * @param jsonParams H5传回来的参数
     * @param result     原生处理后返回给H5的结果
     */
    void onJsCall(String command, String jsonParams, String result);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    /**
     * @return 是否拦截该地址的加载
     */
    boolean shouldOverrideUrl(WebView view, String url);
}
