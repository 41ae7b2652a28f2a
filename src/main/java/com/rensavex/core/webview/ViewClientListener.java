package com.rensavex.core.webview;

/**
 * CommonWebViewClient 的监听者: 页面事件; 模拟进度见子类型 FakeProgressListener
 */
public interface ViewClientListener extends WebPageListener {
}
