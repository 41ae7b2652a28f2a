/*
 * Message-centre web page on the shared web fragment base. Opening it updates a floating-window
 * item, and the page loads through WebUrlLoader.loadMessageUrl. Page script reports the unread
 * count through onJsCall, which stores the count and toggles the host activity's unread dot.
 */
package com.rensavex.core.fragment;

import android.os.Bundle;
import android.view.View;

import com.rensavex.core.activity.UserCenterActivity;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.manager.SdkCore;
import com.rensavex.core.manager.WebUrlLoader;

/**
 * @Descrition: 消息中心的界面
 */
public class MessageListFragment extends BaseCommonWebFragment {
	public static final String FRAGMENT_TAG = "MessageListFragment";

	@Override
	public String getPageName() {
		return FRAGMENT_TAG;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
	    // 更新悬浮窗小红点提示
	    SdkCore.getInstance().updateFloatItem(activity, 1);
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

	@Override
	public void onBackPressed() {
	}

	@Override
	protected String getTitle() {
		return getString("my_center_message"); 
	}
	
	@Override
	protected void initWebContent() {
		WebUrlLoader.loadMessageUrl(activity, webView);
	}

	@Override
	protected int getWebMode() {
		return 7;
	}

	@Override
	public void onJsCall(String command, String jsonParams, String result) {
		if ("setUnreadMsgCount".equals(command)) {
			int count = 0;
			try {
				// Results that are not numbers, or null, fall back to 0: "3" gives 3, while "abc"
				// gives 0.
				count = Integer.parseInt(result);
			} catch (Exception e) {
				// 解析失败时按0处理
			}
			// 设置消息数目
			DataManager.getInstance().getUserData(activity)
					.setMsgNum(count);
			// The count is written to user data and saved before the dot changes; any count above
			// zero shows the dot.
			DataManager.getInstance().saveCache(activity);
			// 页面脚本在 JavaBridge 线程调用, 红点须在界面线程更新
			final boolean unread = count > 0;
			// The cast needs this fragment to be hosted by UserCenterActivity.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((UserCenterActivity) activity).setUnreadVisible(unread);
				}
			});
		}
	}
}
