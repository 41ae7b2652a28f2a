/*
 * Receives the simulated progress of CommonWebViewClient: its start and end events, and the
 * animation to play on the bar.
 */
package com.rensavex.core.webview;

import android.view.animation.Animation;

/**
 * CommonWebViewClient 的模拟进度回调
 */
public interface FakeProgressListener extends ViewClientListener {

    void onFakeProgressStart();

    void onFakeProgressEnd();

    /**
     * 在进度条上播放页面开始(模拟进度)或结束(真实进度)的动画
     */
    void applyProgressAnimation(Animation animation);
}
