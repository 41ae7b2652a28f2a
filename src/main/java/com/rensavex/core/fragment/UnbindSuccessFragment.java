/*
 * Confirmation page after unbinding that closes itself after a short countdown, or when the user
 * taps confirm, the title's right icon, or back. The platform CountDownTimer is built in initData
 * and started in afterViews with remainingSeconds reset to COUNTDOWN_SECONDS. Every exit route
 * goes through finishPage, which cancels the timer before exit.
 */
package com.rensavex.core.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.rensavex.common.util.RapidClickGuard;
import com.rensavex.core.view.SmallTitleBar;

public class UnbindSuccessFragment extends BaseFragment implements View.OnClickListener, SmallTitleBar.SmallTitleBarListener {

	public static final String FRAGMENT_NAME = "UnbindSuccessFragment";

	private static final int COUNTDOWN_END = 1; // 倒计时结束
	private static final int COUNTDOWN_SECONDS = 4; // 倒计时时间

	// 标题栏
	private SmallTitleBar titleBar;
	// 确定
	private Button confirmButton;

	// 倒计时计时器
	private CountDownTimer countDownTimer;
	// 倒计时还剩余的秒数
	private int remainingSeconds;


	@Override
	protected void initData(Bundle savedInstanceState) {

		// Four seconds in total with a tick each second; ticks count remainingSeconds down instead
		// of reading millisUntilFinished.
		countDownTimer = new CountDownTimer(COUNTDOWN_SECONDS * 1000, 1000) {
			@Override
			public void onFinish() {
				finishPage();
			}

			@Override
			public void onTick(long millisUntilFinished) {
				remainingSeconds--;

				// Starting from 4, the button shows 3, 2, 1, and when the count drops to 0, below
				// COUNTDOWN_END, the page closes, whichever comes first of this or onFinish.
				if (remainingSeconds < COUNTDOWN_END) {
					countDownTimer.cancel();
					finishPage();
				} else {
					updateButtonText(remainingSeconds);
				}
			}
		};
	}

	@Override
	protected void initView(View rootView, Bundle savedInstanceState) {
		titleBar = findChildView(rootView, "my_title_bar");
		titleBar.attach(activity, this);
		titleBar.setLeftVisible(false).setCenterText(getString("my_unbind"))
				.showRightIv(true);
		confirmButton = findChildView(rootView, "my_submit_btn");
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onLeftClick() {

	}

	@Override
	public void onRightClick() {

		finishPage();
	}

	@Override
	protected void afterViews(Bundle savedInstanceState) {

		remainingSeconds = COUNTDOWN_SECONDS;
		countDownTimer.start();
	}

	@Override
	public String getPageName() {
		return FRAGMENT_NAME;
	}

	@Override
	public void onBackPressed() {

		finishPage();
	}

	@Override
	protected String getLayoutResName() {
		return "my_fragment_unbind_success";
	}

	@Override
	public void onClick(View view) {
		if (RapidClickGuard.isRapidClick()) return;

		if (view.equals(confirmButton)) { // 确定
			// 结束当前页面
			finishPage();
		}
	}

	// 刷新按钮文本
	private void updateButtonText(int seconds) {
		// Negative values are ignored; the label receives the seconds as a format argument.
		if (seconds < 0) return;
		confirmButton.setText(getFormattedString("my_unbind_success_btn_text", seconds));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here as well keeps any later tick or finish from running after the fragment
		// is destroyed.
		countDownTimer.cancel();
	}

	// 结束当前页面
	private void finishPage() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		exit();
	}
}
