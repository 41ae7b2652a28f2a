/*
 * Alipay payment page built on the shared web-pay base. Alipay scheme links go to PayManager, the
 * result address counts as a completed payment, other web links go to the base handler, and any
 * other scheme is swallowed.
 */
package com.rensavex.core.fragment;

import android.webkit.WebView;

import com.rensavex.core.manager.PayManager;

/**
 * 支付宝支付
 */
public class AliPayFragment extends BaseWebPayFragment {
	
	/** 当前Fragment类名 */
	public static final String CLASS_NAME = "AliPayFragment";

	@Override
	public String getPageName() {
		return CLASS_NAME;
	}

	@Override
	protected String getTitle() {
		return getString("my_title_alipay");
	}

	@Override
	public boolean shouldOverrideUrl(WebView view, String url) {
		if (url.startsWith("alipays:") || url.startsWith("alipay")) {
			// 支付宝
			PayManager.doAliPayWap(activity, url);
			return true;
		} else if (url.startsWith("http") || url.startsWith("https")) {
			if (url.startsWith(onResult) || onResult.contains(url)) {
				// 根据结果地址来回调
				mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						PayManager.onPaySuccess(activity);
						finishHostActivity();
					}
				});
				return true;
			}
			
			return super.shouldOverrideUrl(view, url);
		}
		
		// Any other scheme returns true without loading, so the WebView never opens it.
		return true;
	}
}
