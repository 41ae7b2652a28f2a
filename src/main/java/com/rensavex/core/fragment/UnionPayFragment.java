/*
 * Shows a UnionPay web page built from the param HTML and watches the WebView for a result URL.
 * When that URL appears, reporting success to PayManager and closing the host activity are posted
 * to the main handler.
 */
package com.rensavex.core.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import com.rensavex.core.manager.PayManager;

/**
 * 银联支付
 */
public class UnionPayFragment extends BaseWebPayFragment {

	public static final String FRAGMENT_NAME = "UnionPayFragment";

	// 未回调
	private boolean mCallbackWithNoDealResult;

	// 上报支付结果
	private void commitPayResult() {
		PayManager.onPaySuccess(activity);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);

		mCallbackWithNoDealResult = true;
	}

	@Override
	protected void initWebContent() {
		// param is loaded as inline HTML in UTF-8 with no base URL.
		webView.loadDataWithBaseURL(null, param, "text/html", "utf-8", null);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

		// 通过拦截url 获取支付结果...
		if (url.contains(JS_CONFIG_COMMOTION_PAY_RESULT)) {
			// Posting defers reporting and closing until this WebView callback has returned.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// 上报支付结果
					commitPayResult();

					// 关闭页面
					finishHostActivity();
				}
			});
		}
	}

	@Override
	public boolean shouldOverrideUrl(WebView view, String url) {

		// 结果url
		if (url.contains(JS_CONFIG_COMMOTION_PAY_RESULT)) {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					// 上报支付结果
					commitPayResult();

					// 关闭页面
					finishHostActivity();
				}

			});
			// Returning true keeps the WebView from loading the result URL itself.
			return true;
		}
		return super.shouldOverrideUrl(view, url);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// 未处理结果
		if (!mCallbackWithNoDealResult) {
			commitPayResult();
		}
	}

	@Override
	public String getPageName() {
		return FRAGMENT_NAME;
	}
}
