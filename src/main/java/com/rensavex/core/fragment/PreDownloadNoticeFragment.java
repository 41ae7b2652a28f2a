/*
 * Shows a notice page in a WebView before a download, loaded from a url passed in the arguments
 * and kept across recreation. When init data has a sync-login url, loading goes through
 * WebUrlLoader.postSync; otherwise the url loads directly. shouldOverrideUrl applies the same
 * choice to navigations, allows only one further sync load, and hands .apk links to a download
 * confirmation. WebViewHelper wires this fragment in as page listener, callback and fake-progress
 * listener, so page events toggle the back button and progress events the progress bar. The close
 * button either finishes the notice flow or force-exits the SDK, depending on the packet id.
 */
package com.rensavex.core.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.rensavex.core.manager.SdkCore;
import com.rensavex.core.manager.WebUrlLoader;
import com.rensavex.core.webview.CommonWebChromeClient;
import com.rensavex.core.webview.CommonWebViewClient;
import com.rensavex.core.webview.FakeProgressListener;
import com.rensavex.core.webview.WebPageListener;
import com.rensavex.core.webview.WebViewCallback;
import com.rensavex.core.webview.WebViewHelper;

public class PreDownloadNoticeFragment extends BaseFragment implements OnClickListener, WebViewCallback, WebPageListener, FakeProgressListener {
    public static final String TAG = "PreDownloadNoticeFragment";
    private static final String LOG_TAG = LogUtil.prefixTag(TAG);
    private TextView progressBar;
    private WebView webView;
    private WebViewHelper webHelper;
    private ImageView backBtn;
    private ImageView closeBtn;
    private ImageView refreshBtn;

    private boolean hasClickedClose;
    private String url;
    /**
     * Counts sync loads started from shouldOverrideUrl. It is not saved, so a recreated fragment
     * allows one more.
     */
    private int syncCount;

    @Override
    protected String getLayoutResName() {
        return "my_fragment_notice_predownload";
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.url = savedInstanceState.getString("url");
        } else {
            // On first creation the arguments must carry a "url" entry.
            this.url = getArguments().getString("url");
        }
        this.hasClickedClose = false;
        this.syncCount = 0;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        this.webView = findChildView(view, "my_web_view");
        this.webView.setBackgroundColor(ResourceUtil.getColor(this.activity, "my_translucent"));
        this.progressBar = findChildView(view, "my_progress_bar");
        this.backBtn = findChildView(view, "my_back_btn");
        this.backBtn.setOnClickListener(this);
        this.closeBtn = findChildView(view, "my_close_btn");
        this.closeBtn.setOnClickListener(this);
        this.refreshBtn = findChildView(view, "my_refresh_btn");
        this.refreshBtn.setOnClickListener(this);
    }

    @Override
    protected void afterViews(Bundle savedInstanceState) {
        // The close button is shown only when the packet id equals "10000", the same test
        // onCloseClicked uses to pick its exit path.
        if (DataManager.getInstance().getGlobalData(this.activity).getPacketId().equals("10000")) {
            showView(this.closeBtn);
        } else {
            setViewHidden(this.closeBtn, true);
        }
        // The helper must exist before the page loads. The cast assumes its client is a
        // CommonWebViewClient so that fake progress can be switched on with this fragment as
        // listener.
        this.webHelper = new WebViewHelper(this.activity, this.webView, this, this, false, 1);
        ((CommonWebViewClient) this.webHelper.getWebViewClient()).enableFakeProgress(this);
        if (StringUtil.isEmpty(DataManager.getInstance().getInitData(this.activity).getSyncLoginUrl())) {
            this.webView.loadUrl(this.url);
        } else {
            WebUrlLoader.postSync(this.activity, this.webView, this.url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back only steps through web history; when there is none it does nothing.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        }
    }

    @Override
    public void onClick(View v) {
        if (RapidClickGuard.isRapidClick()) {
            return;
        }

        if (v.equals(this.backBtn)) {
            goBackPage();
        } else if (v.equals(this.closeBtn)) {
            onCloseClicked();
        } else if (v.equals(this.refreshBtn)) {
            reloadPage();
        }
    }

    private void onCloseClicked() {
        // The flag is never reset, so close acts at most once per fragment instance.
        if (this.hasClickedClose) {
            LogUtil.error(LOG_TAG, "hasClickCloseBtn=true,return...");
            return;
        }
        this.hasClickedClose = true;
        boolean isAuto = DataManager.getInstance().getGlobalData(this.activity).getPacketId().equals("10000");
        // With the "10000" packet id the notice manager is told the flow finished and the fragment
        // exits; otherwise the whole SDK is force-exited and the host activity closed.
        if (isAuto) {
            finishAll();
            exit();
            return;
        }
        forceExit();
    }

    private void goBackPage() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        }
    }

    private void finishAll() {
        NoticeManager.getInstance().onFinish();
    }

    private void reloadPage() {
        this.webView.reload();
    }

    private void forceExit() {
        SdkCore.getInstance().forceExit(this.activity.getApplicationContext());
        finishHostActivity();
    }

    @Override
    public void onFakeProgressStart() {
        showView(this.progressBar);
    }

    @Override
    public void applyProgressAnimation(Animation animation) {
        this.progressBar.startAnimation(animation);
    }

    @Override
    public void onFakeProgressEnd() {
        setViewHidden(this.progressBar, false);
    }

    public void onShowLoading(String message) {
        showLoadingDialog(message);
    }

    @Override
    public void showProgress(String message) {
        showLoadingDialog(message);
    }

    public void onHideLoading() {
        dismissLoading();
    }

    @Override
    public void hideProgress() {
        dismissLoading();
    }

    public void onStartActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ((CommonWebChromeClient) this.webHelper.getWebChromeClient()).onActivityResultForWebChrome(this.activity, requestCode, resultCode, data);
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        LogUtil.debug(LOG_TAG, "shouldOverrideUrlLoading current url = " + view.getUrl());
        // Links ending in .apk are not loaded; the user is asked to confirm the download instead.
        if (url.endsWith(".apk")) {
            AppContext.showDownloadConfirm(this.activity, url);
            return true;
        }
        // With no sync-login url every link loads directly. Otherwise a sync load is used when the
        // target is the sync url itself, or when the current page is not the sync page or has no
        // url. A link followed from the sync page to another url loads directly.
        String syncLoginUrl = DataManager.getInstance().getInitData(this.activity).getSyncLoginUrl();
        if (StringUtil.isEmpty(syncLoginUrl)) {
            view.loadUrl(url);
            LogUtil.info(LOG_TAG, "load url: " + url);
        } else if (url.equals(syncLoginUrl) || view.getUrl() == null || !view.getUrl().equals(syncLoginUrl)) {
            // Only the first such load goes through the sync loader
            if (this.syncCount < 1) {
                WebUrlLoader.postSync(this.activity, this.webView, url);
                this.syncCount++;
                LogUtil.info(LOG_TAG, "load url and sync: " + url);
            } else {
                view.loadUrl(url);
                LogUtil.info(LOG_TAG, "load url (syncTime >= 2): " + url);
            }
        } else {
            view.loadUrl(url);
            LogUtil.info(LOG_TAG, "load url: " + url);
        }
        // Every branch returns true, so the WebView never loads a url by itself; each path above
        // loads it explicitly.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Re-evaluated after each finished page, so the back button appears only while there is
        // history to go back to.
        if (this.webView.canGoBack()) {
            showView(this.backBtn);
        } else {
            setViewHidden(this.backBtn, true);
        }
    }

    @Override
    public void onTitleReceived(WebView view, String title) {
    }

    /**
     * webHelper is created in afterViews, so this teardown relies on afterViews having run.
     */
    public void onDestroy() {
        super.onDestroy();
        this.webHelper.destroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString("url", this.url);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
    }

    @Override
    public void onJsCall(String command, String jsonParams, String result) {
    }
}
