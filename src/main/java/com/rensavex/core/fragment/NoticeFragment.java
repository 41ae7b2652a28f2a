/*
 * Shows a notice page in a WebView, with a back button that walks the page history and a close
 * button that ends the host through NoticeManager. afterViews builds a WebViewHelper with this
 * fragment as its callback, page listener and fake-progress listener. It then loads the url
 * directly, or through WebUrlLoader.postSync when the init data carries a sync-login URL. Every
 * later navigation goes through shouldOverrideUrl, which allows at most one more sync. A
 * JavaScript command matching jumpTo…Activity sets jumpedToActivity, and the next onResume then
 * closes the host. That flag and the url are saved and restored across recreation.
 */
package com.rensavex.core.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.RapidClickGuard;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.manager.NoticeManager;
import com.rensavex.core.manager.WebUrlLoader;
import com.rensavex.core.webview.CommonWebChromeClient;
import com.rensavex.core.webview.CommonWebViewClient;
import com.rensavex.core.webview.FakeProgressListener;
import com.rensavex.core.webview.WebPageListener;
import com.rensavex.core.webview.WebViewCallback;
import com.rensavex.core.webview.WebViewHelper;

/**
 * 一般的公告界面.
 */
public class NoticeFragment extends BaseFragment implements
        View.OnClickListener, WebViewCallback, WebPageListener, FakeProgressListener {
    private TextView progressBar;

    private WebView webView;
    private ImageView backButton;
    private ImageView closeButton;
    private WebViewHelper webViewController;
    private String url;
    /**
     * Counts postSync calls made from shouldOverrideUrl. It is reset to 0 in initData, and once it
     * reaches 1 every later link falls through to a plain load.
     */
    private int syncCount;

    public static final String FRAGMENT_NAME = "NoticeFragment";

    private static final String JUMP_KEY = "jump2Activity";
    /**
     * Set by onJsCall, saved under JUMP_KEY, and consumed and cleared by onResume.
     */
    private boolean jumpedToActivity;

    /**
     * Makes onCloseClicked run finishHost and exit at most once per fragment instance.
     */
    private boolean hasClickedClose;

    private static final String TAG = LogUtil.prefixTag(NoticeFragment.class.getSimpleName());

    public void onStartActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A restored bundle takes priority over the arguments, so after recreation the saved url
        // and any pending jump flag are used. On first creation the arguments must hold "url".
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            jumpedToActivity = savedInstanceState.getBoolean(JUMP_KEY, false);
        } else {
            url = getArguments().getString("url");
        }

        hasClickedClose = false;
        syncCount = 0;
    }

    @Override
    protected void initView(View v, Bundle savedInstance) {
        webView = findChildView(v, "my_web_view");
        webView.setBackgroundColor(ResourceUtil.getColor(activity, "my_translucent"));

        progressBar = findChildView(v, "my_progress_bar");

        backButton = findChildView(v, "my_back_btn");
        backButton.setOnClickListener(this);
        // The back button starts hidden; onPageFinished shows it only once the WebView has history
        // to go back to.
        setViewHidden(backButton, true);

        closeButton = findChildView(v, "my_close_btn");
        closeButton.setOnClickListener(this);
    }

    @Override
    protected String getLayoutResName() {
        return "my_fragment_notice_normal";
    }

    @Override
    protected void afterViews(final Bundle bundle) {
        // The next statement casts the helper's WebViewClient to CommonWebViewClient. Enabling
        // fake progress there sends progress start, end and animation to onFakeProgressStart,
        // applyProgressAnimation and onFakeProgressEnd.
        webViewController = new WebViewHelper(activity, webView, this, this, false, 1);
        ((CommonWebViewClient) webViewController.getWebViewClient()).enableFakeProgress(this);

        // This initial postSync does not increment syncCount, so shouldOverrideUrl may still
        // perform one further sync afterwards.
        String syncLoginUrl = DataManager.getInstance().getInitData(activity).getSyncLoginUrl();
        if (StringUtil.isEmpty(syncLoginUrl)) { // 没数据, 不需要处理
            webView.loadUrl(url);
        } else {
            WebUrlLoader.postSync(activity, webView, url);
        }
    }

    @Override
    public String getPageName() {
        return FRAGMENT_NAME;
    }

    /**
     * Only steps back in the WebView history. With no history it does nothing, so the back key
     * never closes this page.
     */
    @Override
    public void onBackPressed() {
        // 在 WebView 内部后退
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    private void onCloseClicked() {
        if (hasClickedClose) {
            LogUtil.error(TAG, "hasClickCloseBtn=true,return...");
            return;
        }

        // The flag is set before finishing, so a second tap that arrives while the host is closing
        // only logs an error.
        hasClickedClose = true;
        finishHost();
        exit();
    }

    private void goBackInWebView() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onTitleReceived(WebView view, String title) {

    }

    public void onShowLoading(String msg) {
        showLoadingDialog(msg);
    }

    @Override
    public void showProgress(String title) {
        showLoadingDialog(title);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Re-checked after every page load, so the back button's visibility tracks whether history
        // exists.
        if (webView.canGoBack()) {
            showView(backButton);
        } else {
            setViewHidden(backButton, true);
        }
    }

    public void onHideLoading() {
        dismissLoading();
    }

    @Override
    public void hideProgress() {
        dismissLoading();
    }

    /**
     * Always returns true, so every navigation is taken over and reloaded here; the branches only
     * choose how. Example: with sync-login URL S set, a link to A from page S loads A directly.
     * From any other page the first link goes through postSync and sets syncCount to 1, and later
     * links are plain loads.
     */
    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        LogUtil.debug(TAG, "shouldOverrideUrlLoading current url = " + view.getUrl());

        // A link ending in ".apk" is never loaded; a download confirmation is shown instead.
        if (url.endsWith(".apk")) { // 如果是下载链接
            AppContext.showDownloadConfirm(activity, url);
            return true;
        }

        // The sync-login URL is read again on every navigation rather than reused from afterViews.
        String firstUrl = DataManager.getInstance().getInitData(activity).getSyncLoginUrl();
        if (StringUtil.isEmpty(firstUrl)) {
            // 首 URL 为空时, 直接加载目标页
            view.loadUrl(url);
            LogUtil.info(TAG, "load url: " + url);
            return true;
        } else if (!url.equals(firstUrl) && view.getUrl() != null && view.getUrl().equals(firstUrl)) {
            // URL 跳转过程中, 如果当前页是起始页, 直接加载目标 URL
            view.loadUrl(url);
            LogUtil.info(TAG, "load url: " + url);
            return true;
        } else if (syncCount < 1) {
            // 总共执行一次同步操作
            WebUrlLoader.postSync(activity, webView, url);
            // 同步计数加一
            syncCount++;
            LogUtil.info(TAG, "load url and sync: " + url);
            return true;
        } else {
            // 以上情况都不满足时只加载 URL
            view.loadUrl(url);
            LogUtil.info(TAG, "load url (syncTime >= 2): " + url);
            return true;
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

    }

    @Override
    public void onJsCall(String command, String jsonParams, String result) {
        // Any command that starts with "jumpTo" and ends with "Activity" marks that another screen
        // was opened; jsonParams and result are ignored.
        if (command.startsWith("jumpTo") && command.endsWith("Activity")) {
            jumpedToActivity = true;
        }
    }

    @Override
    public void applyProgressAnimation(Animation progressAnimation) {
        progressBar.startAnimation(progressAnimation);
    }

    @Override
    public void onClick(View view) {
        if (RapidClickGuard.isRapidClick()) {
            return;
        }

        if (view.equals(backButton)) {
            goBackInWebView();
        } else if (view.equals(closeButton)) {
            onCloseClicked();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both values are read back in initData when the fragment is recreated.
        outState.putBoolean(JUMP_KEY, jumpedToActivity);
        outState.putString("url", url);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webViewController.destroy();
    }

    /**
     * Every activity result, whatever its request code, is handed to the helper's chrome client,
     * which the next statement casts to CommonWebChromeClient.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ((CommonWebChromeClient) webViewController.getWebChromeClient())
                .onActivityResultForWebChrome(activity, requestCode, resultCode, data);
    }

    @Override
    public void onFakeProgressStart() {
        showView(progressBar);
    }

    @Override
    public void onFakeProgressEnd() {
        setViewHidden(progressBar, false);
    }

    private void finishHost() {
        NoticeManager.getInstance().onFinish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared first, so the host is closed once when the user returns from a
        // screen opened by a jumpTo…Activity command. This uses the same finishHost-then-exit
        // order as the close button.
        if (jumpedToActivity) {
            jumpedToActivity = false;
            finishHost();
            exit();
        }
    }
}
