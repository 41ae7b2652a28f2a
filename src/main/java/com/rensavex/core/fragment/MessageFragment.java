/*
 * Displays a single notice: the link passed in the arguments is shown in a WebView, and the page
 * closes when the user taps close or tips, or on returning from an activity that page script
 * opened. Each exit reports the notice as dismissed to MessageManager, with isTips true except for
 * close. Links go through shouldOverrideUrl, which chooses between loading directly and
 * WebUrlLoader.postSync based on the init data's sync-login URL and a counter kept by each
 * instance. jumpToActivity and url survive recreation through the saved-state bundle.
 */
package com.rensavex.core.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.RapidClickGuard;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.manager.MessageManager;
import com.rensavex.core.manager.WebUrlLoader;
import com.rensavex.core.webview.CommonWebChromeClient;
import com.rensavex.core.webview.CommonWebViewClient;
import com.rensavex.core.webview.FakeProgressListener;
import com.rensavex.core.webview.WebPageListener;
import com.rensavex.core.webview.WebViewCallback;
import com.rensavex.core.webview.WebViewHelper;

/**
 * @Descrition: 通知消息界面
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener,
WebPageListener, WebViewCallback, FakeProgressListener {
	public static final String FRAGMENT_TAG = "MessageFragment";
	private static final String TAG = LogUtil.prefixTag(FRAGMENT_TAG);

	/** WebView，加载实时的内容 **/
	private WebView webView;

	/** webview帮助类 **/
	private WebViewHelper webHelper;

	/** 关闭 按钮 **/
	private ImageView closeButton;

	/** 查看 按钮 **/
	private Button tipsButton;

	/** 后退 按钮 **/
	private ImageView backButton;

	/** 进度条 **/
	private TextView progressBar;

	/** 会跳转界面 **/
	private static final String KEY_JUMP_TO_ACTIVITY = "jump2Activity";
	/**
	 * Set by onJsCall when page script runs a jumpTo…Activity command, and used up in onResume.
	 */
	private boolean jumpToActivity;

	/** 通知所带的链接 **/
	private String url;

	/** 是否已经关闭了 **/
	private boolean hasClickedClose;

	/** 是否已经查看了**/
	private boolean hasClickedTips;
	
	/** 同步计数器 **/
	private int syncCount;

	@Override
	public String getPageName() {
		return FRAGMENT_TAG;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// 是否打开了Activity
		if (savedInstanceState != null) {
			jumpToActivity = savedInstanceState.getBoolean(
					KEY_JUMP_TO_ACTIVITY, false);
			url = savedInstanceState.getString("url");
		} else {
			jumpToActivity = false;
			// A fresh start needs arguments that carry url.
			url = getArguments().getString("url");
		}
		// The click flags and the sync counter are never saved, so they start again at their
		// initial values after recreation.
		hasClickedClose = false;
		hasClickedTips = false;
		syncCount = 0;
	}

	@Override
	protected void initView(View contentView, Bundle savedInstanceState) {
		// webview
		webView = findChildView(contentView, "my_web_view");
		webView.setBackgroundColor(ResourceUtil.getColor(activity, "my_translucent"));
		// 进度条
		progressBar = findChildView(contentView, "my_progress_bar");
		// 后退按钮
		backButton = findChildView(contentView, "my_back_btn");
		setViewHidden(backButton, true);
		// 关闭
		closeButton = findChildView(contentView, "my_close_btn");
		closeButton.setOnClickListener(this);
		// 更多
		tipsButton = findChildView(contentView, "my_tips_btn");
		tipsButton.setOnClickListener(this);
		showView(tipsButton);
	}

	@Override
	public void applyProgressAnimation(Animation animation) {
		progressBar.startAnimation(animation);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		
	}

	@Override
	public boolean shouldOverrideUrl(WebView view, String url) {
		// Always returns true, so the WebView never loads a link by itself. Links ending in .apk
		// go to the download confirmation, and with no sync-login URL configured every link loads
		// directly.
		LogUtil.debug(TAG, "shouldOverrideUrlLoading current url = " + view.getUrl());
		// 判断是否是下载
		if (url.endsWith(".apk")) {
			AppContext.showDownloadConfirm(activity, url);
			return true;
		}
		// 判断是否是第一次加载初始url
		String initUrl = DataManager.getInstance().getInitData(activity).getSyncLoginUrl();
		// 如果初始化url为空
		if (StringUtil.isEmpty(initUrl)) {
			view.loadUrl(url);
			LogUtil.info(TAG, "load url: " + url);
			return true;
		}
		// 如果即将重发的是注册第一次的URL，则跳过
		if (url.equals(initUrl)) {
		} else if (view.getUrl() != null && view.getUrl().equals(initUrl)) {
			// 如果当前页面加载的是注册URL
			view.loadUrl(url);
			LogUtil.info(TAG, "load url: " + url);
			return true;
		}
		// 判读同步次数
		if (syncCount < 1) {
			// 如果同步时间小于2次
			WebUrlLoader.postSync(activity, webView, url);
			// Reached when the target is the sync-login URL itself, or when the current page is
			// not that URL. Only the first such link is posted through postSync: with syncCount 0
			// it posts and the count becomes 1, and the next link loads through loadUrl. Links
			// that leave the sync-login page always load directly and are not counted.
			syncCount++;
			LogUtil.info(TAG, "load url and sync: " + url);
			return true;
		} else {
			// 如果同步时间>=2次
			view.loadUrl(url);
			LogUtil.info(TAG, "load url (syncTime >= 2): " + url);
			return true;
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		
	}

	/**
	 * Both loading entry points show the same loading dialog.
	 */
	public void onShowLoading(String msg) {
		showLoadingDialog(msg);
	}

	@Override
	public void showProgress(String message) {
		showLoadingDialog(message);
	}

	@Override
	public void onTitleReceived(WebView view, String title) {
		
	}

	@Override
	protected void afterViews(Bundle savedInstanceState) {
		// Builds the helper with this fragment as the page listener and callback, then turns on
		// fake progress, which needs the helper's view client to be a CommonWebViewClient. The
		// first load follows the same rule as shouldOverrideUrl, but it does not count toward
		// syncCount.
		webHelper = new WebViewHelper(activity, webView, this, this, false,
				2);
		((CommonWebViewClient)webHelper.getWebViewClient())
				.enableFakeProgress(this);
		String initUrl = DataManager.getInstance().getInitData(activity).getSyncLoginUrl();
		if (StringUtil.isEmpty(initUrl)) {
			webView.loadUrl(url);
		} else {
			WebUrlLoader.postSync(activity, webView, url);
		}
	}

	@Override
	protected String getLayoutResName() {
		return "my_fragment_notice_message";
	}

	/**
	 * 通知已关闭
	 * 
	 * @param isTips
	 *            是否是查看
	 */
	private void setMessageRead(boolean isTips) {
		MessageManager.getInstance().onNoticeDismissed(
				activity.getApplicationContext(), isTips);
	}

	/**
	 * 判断是否可以响应 close 并暂时屏蔽点击, 防止重复点击
	 */
	private void handleClose() {
		// The flag is never cleared in this instance, so close acts at most once even if a second
		// tap gets past the click guard.
		if (hasClickedClose) {
			LogUtil.error(TAG, "hasClickCloseBtn=true,return...");
			return;
		} else {
			hasClickedClose = true;
		}
		setMessageRead(false);
		exit();
	}

	/**
	 * 判断是否可以响应 more 进入详情 并暂时屏蔽点击, 防止重复点击
	 */
	private void handleTips() {
		// Tips follows the same one-shot rule and reports the notice as viewed.
		if (hasClickedTips) {
			LogUtil.error(TAG, "hasClickTipsBtn=true,return...");
			return;
		} else {
			hasClickedTips = true;
		}
		setMessageRead(true);
		exit();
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

	@Override
	public void onResume() {
		super.onResume();
		// After an activity opened by page script returns, the notice counts as viewed and the
		// page closes; clearing the flag first stops a later resume from repeating this.
		if (jumpToActivity) {
			jumpToActivity = false;
			setMessageRead(true);
			exit();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(KEY_JUMP_TO_ACTIVITY, jumpToActivity);
		outState.putString("url", url);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Forwards activity results to the chrome client, which needs it to be a
	 * CommonWebChromeClient.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		((CommonWebChromeClient)webHelper
		       .getWebChromeClient())
		       .onActivityResultForWebChrome(
		    		   activity, requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back only steps through web history; with none, the press is ignored and the notice
		// stays open.
		if (webView.canGoBack()) {
			webView.goBack();
		}
	}

	@Override
	public void onClick(View v) {
		if (RapidClickGuard.isRapidClick()) {
			return;
		}
		if (v.equals(closeButton)) {
			// 关闭
			handleClose();
		} else if (v.equals(tipsButton)) {
			// 查看
			handleTips();
		}
	}

	public void onStartActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Any command that starts with jumpTo and ends with Activity, such as jumpToFooActivity, marks
	 * that an activity is being opened; all other commands are ignored.
	 */
	@Override
	public void onJsCall(String command, String jsonParams, String result) {
		// 识别跳转Activity代码
		if (command.startsWith("jumpTo") && command.endsWith("Activity")) {
			jumpToActivity = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// webHelper exists only once afterViews has run, and it is released after the base
		// teardown.
		webHelper.destroy();
	}
}
