/*
 * Sets up a WebView for the SDK's pages: the constructor stores the callbacks and bridge mode,
 * then configureWebView applies the settings and attaches the clients. A CommonWebViewClient is
 * created only when a view-client callback is given, and that same object is set as the WebView's
 * client and exposed to page scripts under JsBridge.sdkItemClickListenerName; a
 * CommonWebChromeClient is created only when a chrome callback is given. The load and post methods
 * forward to the WebView, and destroy detaches and frees it, after which those methods can no
 * longer be used.
 */
package com.rensavex.core.webview;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.ResourceUtil;

public class WebViewHelper {
    private static final String TAG = LogUtil.prefixTag("WebViewHelper");

    private WebView webView;
    private int bridgeMode;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;
    private ViewClientCallback clientCallback;
    private ChromeClientCallback chromeCallback;

    public WebViewHelper(Activity activity, WebView webView, ViewClientCallback webViewCallback, ChromeClientCallback chromeCallback, int bridgeMode) {
        // Delegates with setTranslucent set to true, so this form always applies the translucent
        // background.
        this(activity, webView, webViewCallback, chromeCallback, true, bridgeMode);
    }

    public WebViewHelper(Activity activity, WebView webView, ViewClientCallback webViewCallback, ChromeClientCallback chromeCallback, boolean setTranslucent, int bridgeMode) {
        // Callbacks and bridgeMode must be set before initWebView, because the client factories
        // read these fields during configuration.
        this.clientCallback = webViewCallback;
        this.chromeCallback = chromeCallback;
        this.bridgeMode = bridgeMode;
        this.webView = initWebView(activity, webView, setTranslucent);
    }


    private WebView initWebView(Activity activity, WebView webView, boolean setTranslucent) {
        return configureWebView(activity, webView, setTranslucent);
    }

    private WebView configureWebView(Activity activity, WebView webView, boolean setTranslucent) {
        // The color comes from a resource looked up by name in the activity's resources.
        if (setTranslucent) {
            // 背景设置为透明
            webView.setBackgroundColor(ResourceUtil.getColor(activity, "my_translucent"));
        }
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setSavePassword(false);
        // Pages are loaded without the HTTP cache, and app cache and file access are switched off.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setPluginState(PluginState.ON);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed HTTP content on HTTPS pages is blocked; this setting exists only on API 21 and
            // above.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // The fields start out null, so during construction the clients are always created here.
        if (webViewClient == null) {
            webViewClient = createViewClient(activity);
        }
        if (webViewClient != null) {
            // With no view-client callback no client is set and no JavaScript interface is added.
            webView.setWebViewClient(webViewClient);
            // 添加与JS交互接口
            webView.addJavascriptInterface(webViewClient, JsBridge.sdkItemClickListenerName);
        }

        if (webChromeClient == null) {
            webChromeClient = createChromeClient(activity);
        }
        if (webChromeClient != null) {
            webView.setWebChromeClient(webChromeClient);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 4.4之后WebView可以开启远程调试
            if (LogUtil.isEnabled()) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        return webView;
    }

    private WebChromeClient createChromeClient(Activity activity) {
        if (chromeCallback == null) {
            return null;
        }
        // The chrome callback must also implement WebViewCallback, or this cast throws
        // ClassCastException.
        return new CommonWebChromeClient(activity, (WebViewCallback) chromeCallback);
    }

    private WebViewClient createViewClient(Activity activity) {
        if (clientCallback == null) {
            return null;
        }
        // The client callback must also implement ViewClientListener; bridgeMode is passed on to
        // the client.
        return new CommonWebViewClient(activity, (ViewClientListener) clientCallback, bridgeMode);
    }

    public void destroy() {
        if (webView == null) {
            return;
        }
        // Removes the view from its parent before destroying it.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.setFocusable(true);
        webView.removeAllViews();
        webView.clearHistory();
        webView.destroy();
        // After this the field is null, so a second destroy returns at once, but loadUrl and the
        // post methods would throw NullPointerException.
        webView = null;
    }

    public WebChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    public WebView getWebView() {
        return webView;
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void postUrl(String url, byte[] postData) {
        LogUtil.debug(TAG, "postUrl: " + url);
        webView.postUrl(url, postData);
    }

    public void postData(String url, String data) {
        LogUtil.debug(TAG, "postUrl: " + url);
        // Encodes the string with the platform default charset; a null data throws before anything
        // is posted.
        webView.postUrl(url, data.getBytes());
    }

}
