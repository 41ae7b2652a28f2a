/*
 * Callbacks from CommonWebChromeClient for page title and progress, for launching activities that
 * return results, and for showing or hiding a progress message.
 */
package com.rensavex.core.webview;

import android.content.Intent;
import android.webkit.WebView;

/**
 * CommonWebChromeClient 的回调
 */
public interface WebViewCallback extends ChromeClientCallback {

    void onTitleReceived(WebView view, String title);

    void onProgressChanged(WebView view, int newProgress);

    /**
     * 打开选择图片等界面, 结果经 onActivityResult 交回 CommonWebChromeClient
     */
    void startActivityForResult(Intent intent, int requestCode);

    void showProgress(String message);

    void hideProgress();
}
