/*
 * Base for screens that show a page in a WebView. initView finds the progress bar and the WebView,
 * then afterViews builds a WebViewHelper with this fragment as callback, turns on fake progress
 * and calls initWebContent. The views must therefore exist before the helper, and the helper
 * before any content loads. Back presses walk the page history first, and onDestroy releases the
 * helper.
 */
package com.rensavex.core.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.TextView;

import com.rensavex.core.app.AppContext;
import com.rensavex.core.app.SoftKeyboardAdjuster;
import com.rensavex.core.webview.CommonWebChromeClient;
import com.rensavex.core.webview.CommonWebViewClient;
import com.rensavex.core.webview.FakeProgressListener;
import com.rensavex.core.webview.WebPageListener;
import com.rensavex.core.webview.WebViewCallback;
import com.rensavex.core.webview.WebViewHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 通用WebView的Fragment基类
 */
public abstract class BaseCommonWebFragment extends BaseFragment implements
		WebViewCallback, WebPageListener, FakeProgressListener {
	
	/** 进度条 */
	protected TextView progressBar;
	
	/** 网页内容视图 */
	protected WebView webView;

	/** WebView助手 */
	protected WebViewHelper webHelper;

	/** 获取标题 */
	protected abstract String getTitle();

	@Override
	public abstract String getPageName();

	/**
	 * 初始化WebView的内容
	 */
	protected abstract void initWebContent();

	/**
	 * 获取WebView的模式
	 * 
	 * @return 返回当前界面使用的WebView模式
	 */
	protected int getWebMode() {
		// Default mode handed to WebViewHelper in afterViews; subclasses override this to choose
		// another.
		return 0;
	}

	public void onShowLoading(String msg) {
		showLoadingDialog(msg);
	}

	@Override
	public void showProgress(String msg) {
		showLoadingDialog(msg);
	}

	public void onHideLoading() {
		dismissLoading();
	}

	@Override
	public void hideProgress() {
		dismissLoading();
	}

	@Override
	public void onFakeProgressStart() {
		showView(progressBar);
	}

	@Override
	public void onFakeProgressEnd() {
		setViewHidden(progressBar, false);
	}

	public void onStartActivityForResult(Intent intent, int requestCode) {
		// WebView请求打开目标Activity
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	@Override
	public void onPageFinished(WebView view, String url) {
	}

	@Override
	public void onTitleReceived(WebView view, String title) {
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
	}

	@Override
	public void applyProgressAnimation(Animation anim) {
		// The animation supplied by the fake-progress client runs on the progress bar.
		progressBar.startAnimation(anim);
	}

	@Override
	public void onJsCall(String command, String jsonParams, String result) {
	}

	@Override
	public boolean shouldOverrideUrl(WebView view, String url) {
		// Every branch returns true, so the WebView never loads a URL by itself: phone, APK and
		// copy links are handled natively, and everything else is loaded explicitly in the same
		// view.
		if (url.startsWith("tel:")) {
			// Only the text after the prefix is passed on, so "tel:5551234" yields "5551234".
			AppContext.sendMessageOrWarn(activity, url.split("tel:")[1]);
			return true;
		} else if (url.endsWith(".apk")) {
			AppContext.showDownloadConfirm(activity, url);
			return true;
		} else if (url.startsWith("http://sdk/copy/")) {
			// 再通过http协议调用复制
			String str = "";
			try {
				str = URLDecoder.decode(url.split("http://sdk/copy/")[1], "UTF-8");
			} catch (UnsupportedEncodingException | RuntimeException e) {
				// an empty or malformed link copies nothing
				e.printStackTrace();
			}
			
			AppContext.saveChannel(activity, str, getString("my_copy_success"));
			return true;
		}
		
		view.loadUrl(url);
		return true;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	protected void initView(View parent, Bundle savedInstanceState) {
		progressBar = findChildView(parent, "my_progress_bar");
		webView = findChildView(parent, "my_web_view");
	}

	/**
	 * Fragment初始化完成(UI都加载好了)
	 */
	@Override
	protected void afterViews(Bundle savedInstanceState) {
		// 需要设置WebViewClient和WebChromeClient
		webHelper = new WebViewHelper(activity, webView, this, this, getWebMode());
		
		((CommonWebViewClient) webHelper.getWebViewClient()).enableFakeProgress(this);
		// Called last so subclasses load their content with the clients already attached.
		initWebContent();
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history first and closes the fragment only when no history
		// is left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			exit();
		}
	}

	/**
	 * 获取布局文件名<br>
	 * 例如返回：<strong>my_fragment_common_webview</strong>
	 * 
	 * @return 布局xml文件名
	 */
	@Override
	protected String getLayoutResName() {
		return "my_fragment_common_webview";
	}

	/**
	 * Activity回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		((CommonWebChromeClient) webHelper.getWebChromeClient())
				.onActivityResultForWebChrome(activity, requestCode, resultCode, data);
	}

	/**
	 * 销毁
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// The helper is created only in afterViews, so it can still be null if the fragment is
		// destroyed before its views were set up.
		if (webHelper != null) {
			webHelper.destroy();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		SoftKeyboardAdjuster.assistActivity(activity);
	}
}
