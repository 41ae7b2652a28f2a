/*
 * Forwards WebView page events to a WebPageListener and lets page script call native code through
 * JS2And, which hands the command to JsBridge and reports the call and its result to the listener.
 * Optionally it drives a simulated progress bar: page start hands the fake animation and page
 * finish the real one to a FakeProgressListener, and this class, listening to both animations,
 * reports their start and end back to it.
 */
package com.rensavex.core.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensavex.common.util.LogUtil;
import com.rensavex.core.app.AnimationHelper;

public class CommonWebViewClient extends WebViewClient implements Animation.AnimationListener {

    private static final String TAG = LogUtil.prefixTag("CommonWebViewClient");
    private Animation fakeProgressAnimation;
    private Animation realProgressAnimation;
    private FakeProgressListener fakeProgressListener;
    private WebPageListener pageListener;
    private Activity activity;
    /**
     * Passed unchanged to JsBridge.callJsFunction on each script call.
     */
    private int bridgeMode;

    /**
     * 是否使用模拟进度
     */
    private boolean fakeProgressEnabled;

    /**
     * 调用此方法不显示模拟进度效果
     *
     * @param activity   组件
     * @param listener   页面监听回调
     * @param bridgeMode JS交互模式
     */
    public CommonWebViewClient(Activity activity, WebPageListener listener, int bridgeMode) {
        this(activity, listener, false, null, bridgeMode);
    }

    /**
     * @param activity             组件
     * @param listener             页面监听回调
     * @param useFakeProgress      是否使用模拟进度
     * @param fakeProgressListener 模拟进度监听
     * @param bridgeMode           JS交互模式
     */
    public CommonWebViewClient(Activity activity, WebPageListener listener, boolean useFakeProgress,
                               FakeProgressListener fakeProgressListener, int bridgeMode) {
        this.activity = activity;
        this.pageListener = listener;
        this.fakeProgressEnabled = useFakeProgress;
        this.fakeProgressListener = fakeProgressListener;
        this.bridgeMode = bridgeMode;
        // Animations are loaded only when fake progress is on; otherwise both stay null, and the
        // page callbacks that use them check fakeProgressEnabled first.
        if (useFakeProgress) {
            initAnimations(activity);
        }
    }

    /**
     * Both animations report to this class, so the start and end callbacks below fire for them.
     */
    private void initAnimations(Activity activity) {
        fakeProgressAnimation = AnimationHelper.loadAnimation(activity, "my_anim_web_fake_progress");
        fakeProgressAnimation.setAnimationListener(this);
        realProgressAnimation = AnimationHelper.loadAnimation(activity, "my_anim_web_real_progress");
        realProgressAnimation.setAnimationListener(this);
    }

    /**
     * 留给H5通过原生交互时的回调方法
     *
     * @param command    H5传回来的命令
     * @param jsonParams H5传回来的参数所组成的Json
     * @return 返回cp可以通过js解析到的一个标准json
     */
    @JavascriptInterface
    public String JS2And(String command, String jsonParams) {
        // When called from a page this runs on the WebView's JavaScript thread, not the UI thread,
        // as does the listener call below; the returned string becomes the result of the script
        // call.
        LogUtil.debug(TAG, "JS2And... comm = " + command + " param = " + jsonParams);

        String result = JsBridge.callJsFunction(activity, command, jsonParams, bridgeMode);

        pageListener.onJsCall(command, jsonParams, result);

        return result;
    }

    /**
     * Turns fake progress on after construction and reloads both animations, replacing any loaded
     * earlier.
     */
    public void enableFakeProgress(FakeProgressListener listener) {
        this.fakeProgressEnabled = true;
        this.fakeProgressListener = listener;

        initAnimations(activity);
    }

    /**
     * Only the real animation's end marks the end of progress; the fake one ending is ignored.
     */
    public void onAnimationEnd(Animation animation) {
        if (fakeProgressEnabled && fakeProgressListener != null) {
            if (animation == realProgressAnimation) {
                fakeProgressListener.onFakeProgressEnd();
            }
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Fires for whichever animation starts, so onFakeProgressStart is called at page start and
     * again when the real animation begins at page finish.
     */
    public void onAnimationStart(Animation animation) {
        if (fakeProgressEnabled && fakeProgressListener != null) {
            fakeProgressListener.onFakeProgressStart();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LogUtil.debugFormat(TAG, "onPageFinished: url = %s", url);

        // The real animation is handed over before the page listener hears of the finish.
        if (fakeProgressEnabled && fakeProgressListener != null) {
            fakeProgressListener.applyProgressAnimation(realProgressAnimation);
        }

        pageListener.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LogUtil.debugFormat(TAG, "onPageStarted: url = %s", url);

        if (fakeProgressEnabled && fakeProgressListener != null) {
            fakeProgressListener.applyProgressAnimation(fakeProgressAnimation);
        }

        pageListener.onPageStarted(view, url, favicon);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Only logs after the default handling; the page listener is not told of the error.
        LogUtil.warnFormat(TAG, "onReceivedError: errorCode=%d, description=%s, failingUrl=%s", errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        LogUtil.warnFormat(TAG, "onReceivedSslError: error: %s", error);

        // 证书校验失败时拒绝加载
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.debugFormat(TAG, "shouldOverrideUrlLoading: url = %s", url);

        // 拦截规则由回调实现，这里只负责转发
        return pageListener.shouldOverrideUrl(view, url);
    }
}
