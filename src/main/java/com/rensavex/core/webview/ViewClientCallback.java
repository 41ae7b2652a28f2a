package com.rensavex.core.webview;

/**
 * WebViewHelper 创建 CommonWebViewClient 时接收的回调类型
 */
public interface ViewClientCallback {
}
