/*
 * Adds a title bar above the common WebView. initView lets the base find the WebView first, then
 * attaches the title bar and calls setupTitleBar, which takes its text from getTitle(). The left
 * icon steps back through the page history and is shown only while there is history; the right
 * icon closes the fragment.
 */
package com.rensavex.core.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.rensavex.core.view.TitleBar;
import com.rensavex.core.view.TitleBar.TitleBarListener;

/**
 * 带标题栏的通用WebView
 */
public abstract class BaseCommonWebWithTitleBarFragment extends BaseCommonWebFragment implements
		TitleBarListener {

	protected TitleBar titleBar;
	
	@Override
	protected void initView(View parent, Bundle savedInstanceState) {
		super.initView(parent, savedInstanceState);
		
		titleBar = findChildView(parent, "my_title_bar");
		titleBar.attach(activity, this);
		
		setupTitleBar();
	}

	@Override
	protected String getLayoutResName() {
		return "my_fragment_common_webview_with_title_bar";
	}

	@Override
	protected String getTitle() {
		return null;
	}

	@Override
	protected void initWebContent() {
	}

	/**
	 * 设置标题栏显示
	 */
	protected void setupTitleBar() {
		// 隐藏左侧图标
		titleBar.setLeftIvVisible(false)
		.setLeftText(getTitle())
			.setRightIcon("my_title_close");
	}

	@Override
	public String getPageName() {
		return null;
	}

	@Override
	public void onLeftClick() {
		goBackInWebView();
	}

	@Override
	public void onRightClick() {
		finishFragment();
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		// Re-checked after every page load: moving from the first page to a second shows the back
		// icon, and returning to the first hides it again.
		if (webView.canGoBack()) {
			titleBar.setLeftIvVisible(true);
		} else {
			titleBar.setLeftIvVisible(false);
		}
	}
	
	/**
	 * WebView中返回上一个页面
	 */
	protected void goBackInWebView() {
		if (webView.canGoBack()) {
			webView.goBack();
		}
	}

	/**
	 * 结束当前Fragment；即关闭Fragment
	 */
	protected void finishFragment() {
		exit();
	}
}
