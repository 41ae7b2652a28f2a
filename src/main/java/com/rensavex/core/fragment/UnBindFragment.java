/*
 * Screen for removing the phone number from the signed-in account: the user requests a code for
 * the stored phone, types it, and submits it to unbind. The code returned by the send request is
 * kept in serverCode. Every text change compares the trimmed input with it to enable the submit
 * button, and submitting repeats the check with tip dialogs before calling the unbind action. A
 * shared CountdownTimer drives the resend button through onPrepare, onTick and onFinish. A
 * successful unbind stops the countdown and shows UnbindSuccessFragment.
 */
package com.rensavex.core.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rensavex.common.util.RapidClickGuard;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.activity.BindCenterActivity;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.app.CountdownTimer;
import com.rensavex.core.bean.CodeBean;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.manager.AccountActions;
import com.rensavex.core.view.TitleBar;

/**
 * 解绑手机号页面
 */
public class UnBindFragment extends BaseFragment
	implements TextWatcher, View.OnClickListener, CountdownTimer.CountdownListener, TitleBar.TitleBarListener {

	public static final String FRAGMENT_NAME = "UnBindFragment";

	// 保存数据的键
	private static final String KEY_PHONE = "phone";
	private static final String KEY_CODE = "code";
	private static final String KEY_SERVER_CODE = "server_code";

	// 标题栏
	private TitleBar titleBar;
	// 账号
	private TextView accountText;
	// 解绑说明
	private TextView tipsText;
	// 手机号
	private TextView phoneText;
	// 验证码
	private EditText codeEditText;
	// 获取验证码
	private Button getCodeButton;
	// 解绑手机号
	private Button submitButton;

	// 用户输入的验证码
	private String inputCode;
	// 服务器返回的验证码
	private String serverCode;


	/**
	 * Restores both codes from saved state and falls back to empty strings, so serverCode starts
	 * as an empty string rather than null.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			serverCode = savedInstanceState.getString(KEY_SERVER_CODE, "");
			inputCode = savedInstanceState.getString(KEY_CODE, "");
		} else {
			inputCode = "";
			serverCode = "";
		}
	}


	@Override
	protected void initView(View rootView, Bundle savedInstanceState) {
		titleBar = findChildView(rootView, "my_title_bar");
		titleBar.attach(activity, this);
		titleBar.setLeftIvVisible(true).setLeftText(getString("my_unbind"))
				.setRightIvVisible(false);
		accountText = findChildView(rootView, "my_account_tv");
		tipsText = findChildView(rootView, "my_tips_btn");
		phoneText = findChildView(rootView, "my_phone_tv");
		codeEditText = findChildView(rootView, "my_code_et");
		codeEditText.addTextChangedListener(this);
		getCodeButton = findChildView(rootView, "my_code_btn");
		getCodeButton.setOnClickListener(this);
		submitButton = findChildView(rootView, "my_submit_btn");
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onLeftClick() {

		exit();
	}

	@Override
	public void onRightClick() {

	}

	@Override
	protected void afterViews(Bundle savedInstanceState) {

		// 未绑定
		UserData userData = DataManager.getInstance().getUserData(activity);
		// Without a bound phone there is nothing to unbind, so the fields stay unfilled, the
		// countdown listener is not registered, and the dialog only offers a jump to the bind
		// center.
		if (!userData.isBoundPhone()) {
			showCustomDialog(
				getString("my_unbind_check"),
				getString("my_sure"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// 跳转至绑定页面
						BindCenterActivity.start(activity);
						dialog.dismiss();
					}
				}
			);
		} else {
			accountText.setText(userData.getUsername());
			phoneText.setText(StringUtil.mask(userData.getPhone(), 4, 4));
			tipsText.setText(StringUtil.highlight(getFormattedString("my_unbind_explain", userData.getUsername()),
					userData.getUsername(), ResourceUtil.getColor(activity, "my_purple_8370fd")));
			updateSubmitButton();
			// Attaches this fragment to the shared countdown, so a countdown already running on
			// that instance keeps updating this page's button.
			registerCountDownListener();
		}
	}

	@Override
	public String getPageName() {
		return FRAGMENT_NAME;
	}

	@Override
	public void onBackPressed() {

		exit();
	}

	@Override
	protected String getLayoutResName() {
		return "my_fragment_unbind";
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 更新提交按钮
		updateSubmitButton();

		// Hides the keyboard once the raw, untrimmed text is exactly five characters long; shorter
		// or longer input leaves it open.
		if (StringUtil.length(s) == 5) {
			hideKeyboard();
		}
	}

	/**
	 * Called with the seconds left; the button is both styled as disabled and made unclickable, so
	 * taps are ignored until onFinish.
	 */
	@Override
	public void onTick(int time) {
		// 禁用按钮
		setButtonState(getCodeButton, false);
		getCodeButton.setClickable(false);
		// 显示倒计时
		getCodeButton.setText(getFormattedString("my_get_code_count_down_text", String.valueOf(time)));
	}

	@Override
	public void onClick(View view) {

		if (RapidClickGuard.isRapidClick()) return;

		// 获取验证码
		if (view.equals(getCodeButton)) {
			// 发送验证码
			requestVerifyCode();

		// 提交
		} else if (view.equals(submitButton)) {
			// 提交解绑
			submitUnbind();
		}
	}

	@Override
	public void onFinish() {
		// 重新启用按钮
		setButtonState(getCodeButton, true);
		getCodeButton.setClickable(true);
		// 恢复文本
		getCodeButton.setText(getString("my_get_code_resend"));
	}

	/**
	 * Disables the button before the first tick arrives.
	 */
	@Override
	public void onPrepare() {

		getCodeButton.setClickable(false);
		setButtonState(getCodeButton, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// inputCode holds what checkCode last captured, which runs on every text change, so it
		// matches the field's trimmed text.
		outState.putString(KEY_CODE, inputCode);
		outState.putString(KEY_SERVER_CODE, serverCode);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

	}

	@Override
	public void afterTextChanged(Editable editable) {

	}

	// 开始倒计时
	private void startCountDown() {
		// Sixty-second countdown reported to this fragment; it starts only after a code was sent
		// successfully.
		CountdownTimer.getInstance().start(60, this);
	}

	// 注册倒计时回调
	private void registerCountDownListener() {
		CountdownTimer.getInstance().setListener(this);
	}

	// 取消倒计时
	private void cancelCountDown() {
		CountdownTimer.getInstance().stop();
	}

	// 发送验证码
	private void requestVerifyCode() {

		// 清除验证码
		serverCode = "";

		// serverCode was just cleared, so the submit check fails until onSuccess stores the newly
		// issued code; a failed request leaves it empty.
		showLoading();

		final UserData userData = DataManager.getInstance().getUserData(activity);
		AccountActions.sendPhoneCode(
			activity,
			userData.getUserId(),
			userData.getToken(),
			userData.getUsername(),
			userData.getPhone(),
			0,
			new ResultCallback<CodeBean>() {
				@Override
				public void onSuccess(CodeBean entity) {
					// Stores the returned code for checkCode, confirms to the user with the masked
					// phone, then starts the countdown.
					dismissLoading();

					// 保存验证码
					serverCode = entity.getCode();

					// 提示
					showToast(getFormattedString("my_get_code_success", StringUtil.mask(userData.getPhone(), 4, 4)));

					// 开启倒计时
					startCountDown();
				}

				@Override
				public void onError(int errorCode, String errorMsg) {
					dismissLoading();

					// 弹出提示
					showToast(errorMsg);
				}
			}
		);
	}

	// 刷新提交按钮
	private void updateSubmitButton() {
		// Guards calls made before initView has assigned the button.
		if (submitButton == null) return;
		// 验证码输入正确
		if (checkCode(false)) {
			setButtonState(submitButton, true);
		} else {
			setButtonState(submitButton, false);
		}
	}

	// 提交解绑
	private void submitUnbind() {
		// A failed check shows a tip dialog and sends nothing.
		if (!checkCode(true)) return;

		showLoading();

		final UserData userData = DataManager.getInstance().getUserData(activity);
		// Sends the trimmed inputCode that checkCode captured just above.
		AccountActions.unbindPhone(activity, userData.getPhone(), inputCode, new ResultCallback<Void>() {
			// On success the resend countdown is stopped before switching to the success page.
			@Override
			public void onSuccess(Void entity) {
				// 取消倒计时
				cancelCountDown();

				dismissLoading();

				showFragmentByName(UnbindSuccessFragment.FRAGMENT_NAME);
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				dismissLoading();

				showAlert(errorMsg);
			}
		});
	}

	// 检查验证码操作
	// 参数false->检查验证码,不作其它操作； 参数true->验证码错误,直接弹出提示对话框
	private boolean checkCode(boolean showTip) {
		// Trims the field into inputCode as a side effect, then returns true only when it is
		// non-empty and equals serverCode. For example, input " 12345 " with serverCode "12345"
		// passes. Any non-empty input while serverCode is still empty fails with the wrong-code
		// tip when showTip is true.
		inputCode = codeEditText.getText().toString().trim();
		if (StringUtil.isEmpty(inputCode)) {
			if (showTip) {
				showTipDialog(codeEditText, getString("my_input_error_code_empty"));
			}
		} else if (!inputCode.equals(serverCode)) {
			if (showTip) {
				showTipDialog(codeEditText, getString("my_input_error_code_wrong"));
			}
		} else {
			return true;
		}
		return false;
	}
}
