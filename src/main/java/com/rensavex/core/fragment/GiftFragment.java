/*
 * Shows the gift-centre web page on the shared web fragment base. Opening it records the current
 * gift id in preferences and updates a floating-window item, content loads through the gift-list
 * sync in WebUrlLoader, and back presses are ignored.
 */
package com.rensavex.core.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.rensavex.common.util.StringUtil;
import com.rensavex.core.app.PreferenceStore;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.manager.SdkCore;
import com.rensavex.core.manager.WebUrlLoader;

/**
 * @Descrition: 礼包中心的界面
 */
public class GiftFragment extends BaseCommonWebFragment {
	public static final String FRAGMENT_TAG = "GiftFragment";

	/**
	 * 开始加载的Url是否与礼包地址匹配
	 */
	private boolean urlMatched;

	@Override
	public String getPageName() {
		return FRAGMENT_TAG;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Runs after the base setup, so the gift id is stored and updateFloatItem is called each
		// time data is set up, including on restore.
		super.initData(savedInstanceState);
	    // 更新礼包列表标识
	    PreferenceStore.getInstance(activity)
	    	.putEncodedString("app_packet_list_id"
	    			, DataManager.getInstance().getInitData(activity).getGiftId());
	    // 更新悬浮窗小红点提示
	    SdkCore.getInstance().updateFloatItem(activity, 2);
	}

	@Override
	protected void initView(View contentView, Bundle savedInstanceState) {
        progressBar = findChildView(contentView, "my_progress_bar");
        webView = findChildView(contentView, "my_web_view");
	}

	@Override
	protected String getLayoutResName() {
		return "my_fragment_center_webview";
	}

	/**
	 * Back presses do nothing on this page.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected String getTitle() {
		return getString("my_center_gift");
	}

	/**
	 * Set when a page load starts on the packet-list URL from the init data, and cleared at the
	 * next link navigation, which is still passed to the base class unchanged.
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// 地址匹配时做标记
		if (StringUtil.isUrlMatch(url,
				DataManager.getInstance().getInitData(activity).getPacketListUrl())) {
			urlMatched = true;
		}
	}

	@Override
	public boolean shouldOverrideUrl(WebView view, String url) {
		// 重置匹配标记
		if (urlMatched) {
			urlMatched = false;
		}
		return super.shouldOverrideUrl(view, url); 
	}
	
	@Override
	protected void initWebContent() {
		// 加载页面
		WebUrlLoader.postSyncForGiftList(activity, webView);
	}

	@Override
	protected int getWebMode() {
		return 3;
	}
}
