/*
 * Drives the forgot-password phone check: the user enters a phone number, asks for an SMS code and
 * submits it, and a matching code opens ResetPswFragment with the phone and code. Text watchers on
 * both inputs call checkInput silently, and that call also copies the trimmed text into the phone
 * and code fields. Those fields, together with the code returned by sendPhoneCode, are what
 * onSaveInstanceState saves and initData restores. The resend delay lives in the shared
 * CountdownTimer from getInstance; this fragment only listens to it, so a countdown started by an
 * earlier instance keeps driving the button after recreation.
 */
package com.rensavex.core.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rensavex.common.util.RapidClickGuard;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.activity.CommonWebActivity;
import com.rensavex.core.activity.LoginActivity;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.app.CountdownTimer;
import com.rensavex.core.bean.CodeBean;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.manager.AccountActions;
import com.rensavex.core.view.SmallTitleBar;

/**
 * @Descrition: 忘记密码界面
 */
public class FindPswFragment extends BaseFragment implements
		View.OnClickListener, CountdownTimer.CountdownListener,
		SmallTitleBar.SmallTitleBarListener {
	public static final String FRAGMENT_TAG = "FindPswFragment";
	private static final String KEY_SAVE_PHONE = "save_phone";
	private static final String KEY_SAVE_CODE = "save_code";
	private static final String KEY_SERVER_CODE = "server_code";

	// title 布局
	private SmallTitleBar titleBar;
	// 按钮(获取短信验证码CD)
	private Button codeButton;
	// 按钮(提交验证码)
	private Button submitButton;
	// 帮助文档
	private TextView helpView;
	// 手机号输入
	private EditText phoneEdit;
	// 验证码输入
	private EditText codeEdit;
	// 手机号
	private String phone;
	// 用户输入(或输入后)的验证码
	private String code;
	// 服务器返回的验证码(用于本地校验)
	private String serverCode;

	@Override
	public String getPageName() {
		return FRAGMENT_TAG;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// On restore, all three values come back from the bundle with an empty string as the
		// fallback; afterViews then puts phone and code back into the inputs.
		if (savedInstanceState != null) {
			phone = savedInstanceState.getString(KEY_SAVE_PHONE, "");
			code = savedInstanceState.getString(KEY_SAVE_CODE, "");
			serverCode = savedInstanceState.getString(KEY_SERVER_CODE, "");
			return;
		} else {
			phone = "";
			code = "";
			serverCode = "";
		}
	}

	@Override
	protected void initView(View contentView, Bundle savedInstanceState) {
		titleBar = findChildView(contentView, "my_title_bar");
		// 设置titleBar
		titleBar.attach(activity, this);
		titleBar.setLeftIcon("my_title_back")
				.setLeftText(getString("my_verify_phone"))
				.showRightIv(false).hideRightViews();
		// 获取验证码按钮
		codeButton = findChildView(contentView, "my_code_btn");
		codeButton.setOnClickListener(this);
		// 提交验证码按钮
		submitButton = findChildView(contentView, "my_submit_btn");
		submitButton.setOnClickListener(this);
		// 帮助文档
		helpView = findChildView(contentView, "my_help_btn");
		helpView.setOnClickListener(this);
		phoneEdit = findChildView(contentView, "my_phone_et");
		codeEdit = findChildView(contentView, "my_code_et");

		// Every phone edit decides again whether the get-code button may be enabled.
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updateCodeButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updateSubmitButton();
				// Hides the keyboard as the code reaches five characters, for example on typing
				// the fifth digit of 12345; whether submit is enabled still depends only on the
				// comparison with serverCode.
				if (StringUtil.length(s) == 5) {
					hideKeyboard();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void afterViews(Bundle savedInstanceState) {
		// Refills the inputs from the values initData restored and recomputes both button states
		// from them before the countdown listener is attached again.
		phoneEdit.setText(phone);
		codeEdit.setText(code);
		updateCodeButton();
		updateSubmitButton();
		// 校验是否当前需要倒计时控制器进行状态复原
		registerCountdown();
	}

	@Override
	protected String getLayoutResName() {
		return "my_fragment_find_psw_main";
	}

	@Override
	public void onLeftClick() {
		onBackPressed();
	}

	@Override
	public void onRightClick() {

	}

	/**
	 * 校验输入的手机号或验证码
	 *
	 * @param checkCode
	 *            true: 校验验证码，反之则是手机号
	 * @param showTip
	 *            true: 校验同时，如果校验失败则显示toast，反之则不显示
	 * @return 校验是否通过
	 */
	private boolean checkInput(boolean checkCode, boolean showTip) {
		// Besides returning the verdict, each branch stores the trimmed text in phone or code, so
		// the silent calls from the watchers keep those fields current for saving and for both
		// requests.
		if (!checkCode) {
			// 校验手机号码
			phone = phoneEdit.getText().toString().trim();
			// Only the length and the first character are checked: 13800001111 passes, while
			// 23800001111 or a 10-character value fails.
			if (StringUtil.isEmpty(phone)) {
				if (showTip) {
					showTipDialog(phoneEdit,
							getString("my_input_error_phone_empty"));
				}
			} else if (phone.length() != 11 || !phone.startsWith("1")) {
				if (showTip) {
					showTipDialog(phoneEdit,
							getString("my_input_error_phone_format_wrong"));
				}
			} else {
				return true;
			}
		} else {
			// 校验验证码
			code = codeEdit.getText().toString().trim();
			// The code passes only when it equals serverCode exactly; while serverCode is empty,
			// before any successful request or right after a new one is sent, every non-empty
			// input fails.
			if (StringUtil.isEmpty(code)) {
				if (showTip) {
					showTipDialog(codeEdit,
							getString("my_input_error_code_empty"));
				}
			} else if (!code.equals(serverCode)) {
				if (showTip) {
					showTipDialog(codeEdit,
							getString("my_input_error_code_wrong"));
				}
			} else {
				return true;
			}
		}

		return false;
	}

	/**
	 * 发送获取短信的CD
	 */
	private void startCountdown() {
		// Starts a 60-second cooldown on the shared timer with this fragment as the listener;
		// onPrepare, onTick and onFinish then drive the code button.
		CountdownTimer.getInstance().start(60, this);
	}

	/**
	 * 注册倒计时控制器，继续观察状态
	 */
	private void registerCountdown() {
		// Only attaches this fragment as the listener again, without restarting, so after
		// recreation the remaining seconds of a running countdown keep updating the new button.
		CountdownTimer.getInstance().setListener(this);
	}

	/**
	 * 停止倒计时控制器的倒计时
	 */
	private void stopCountdown() {
		CountdownTimer.getInstance().stop();
	}

	/**
	 * 获取短信验证码
	 */
	private void requestSmsCode() {
		// 校验手机号码是否正确
		if (!checkInput(false, true)) {
			return;
		}
		// 重置本地缓存的服务器验证码
		serverCode = "";
		// 提示加载
		showLoading();
		// serverCode was cleared just above, so the old code no longer passes checkInput while
		// this request runs. On success the new code is stored and the countdown starts; on error
		// only the message is shown and no countdown starts, so the user can try again at once.
		AccountActions
				.sendPhoneCode(
						activity,
						0L,
						"",
						"",
						phone,
						2, new ResultCallback<CodeBean>() {

							@Override
							public void onSuccess(CodeBean data) {
								// 去除loading提示
								dismissLoading();
								// 获取验证码
								serverCode = data.getCode();
								// 显示提示
								showToast(getFormattedString(
										"my_get_code_success",
										StringUtil.mask(phone,
												4, 4)));
								// 执行倒计时
								startCountdown();
							}

							@Override
							public void onError(int errorCode, String message) {
								// 去除loading提示
								dismissLoading();
								// 显示提示
								showToast(message);
							}
						});
	}

	/**
	 * 更新状态(验证码)
	 */
	private void updateCodeButton() {
		// Guards watcher calls that come before initView has found the input, since checkInput
		// reads phoneEdit.
		if (phoneEdit == null) {
			return;
		}
		// Silent check: the button state turns on whenever the phone format is valid, even during
		// a countdown, and onTick then turns it off again.
		if (checkInput(false, false)) {
			setButtonState(codeButton, true);
		} else {
			setButtonState(codeButton, false);
		}
	}

	/**
	 * 显示对话框
	 */
	private void showWarningDialog() {
		// Confirming the dialog dismisses it and opens the appeal guide URL from the init data in
		// CommonWebActivity, under the find-password title.
		showNamedDialog(getString("my_warm_tip"),
				buildWarningText(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CommonWebActivity
								.start(activity,
										getString("my_find_psw_title"),
										DataManager.getInstance()
												.getInitData(activity).getAppealGuildUrl(),
										true);
					}
				});
	}

	/**
	 * 创建包含高亮部分的Charseq
	 */
	private CharSequence buildWarningText() {
		// Both contact strings are inserted into the tip text and then found by indexOf to colour
		// them; this needs each one to appear in the formatted text, and only the first occurrence
		// of each is coloured.
		String contact1 = getString("my_find_password_warm_tip_content_1");
        String contact2 = getString("my_find_password_warm_tip_content_2");
        String content = getFormattedString("my_find_password_warm_tip",
        		contact1, contact2);
        Spannable span = new SpannableString(content);
        span.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(activity,
                "my_purple_8370fd")), content.indexOf(contact1),
                content.indexOf(contact1) + contact1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(activity,
                "my_purple_8370fd")), content.indexOf(contact2),
                content.indexOf(contact2) + contact2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
	}

	/**
	 * 提交验证码
	 */
	private void submitCode() {
		// 首先本地进行判断
		if (!checkInput(false, true) || !checkInput(true, true)) {
			return;
		}
		// 提交请求
		showLoading();
		// Both checks above ran with tips, so phone and code hold the values just validated; the
		// server then confirms the code, and only on success is the reset page opened.
		AccountActions.checkFindPasswordCode(activity, phone,
				code, new ResultCallback<Void>() {
			
					// Stopping the shared timer here keeps the countdown from running on after
					// this page is left.
					@Override
					public void onSuccess(Void result) {
						// 停止倒计时
						stopCountdown();
						// 去除loading提示
						dismissLoading();
						// 显示修改密码界面
						openResetPassword();
					}
				
					@Override
					public void onError(int errorCode, String message) {
						// 去除loading提示
						dismissLoading();
						// 显示提示
						showToast(message);
					}
				});
	}

	/**
	 * 打开重置密码界面
	 */
	private void openResetPassword() {
		// Hands the phone and the verified code to ResetPswFragment under the keys that class
		// defines.
		Bundle data = new Bundle();
		data.putString(ResetPswFragment.phoneKey, phone);
		data.putString(ResetPswFragment.codeKey, code);
		BaseFragment nextFragment = new ResetPswFragment();
		nextFragment.setArguments(data);
		showFragment(nextFragment);
	}

	/**
	 * 更新状态(提交)
	 */
	private void updateSubmitButton() {
		// These null checks cover watcher calls made before initView has assigned all three views.
		if (phoneEdit == null || codeEdit == null || submitButton == null) {
			return;
		}
		if (checkInput(true, false)) {
			setButtonState(submitButton, true);
		} else {
			setButtonState(submitButton, false);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// phone and code are the last values checkInput copied from the inputs; serverCode is
		// saved too, so a restored page can still check the code already sent.
		outState.putString(KEY_SAVE_PHONE, phone);
		outState.putString(KEY_SAVE_CODE, code);
		outState.putString(KEY_SERVER_CODE, serverCode);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPrepare() {
		// Turns the button off both in state and for clicks before the first tick arrives.
		codeButton.setClickable(false);
		setButtonState(codeButton, false);
	}

	@Override
	public void onTick(int second) {
		// This is applied again every second because a valid phone edit turns the button state
		// back on through updateCodeButton; clickability stays off, and the label shows the
		// remaining seconds, for example 42.
		setButtonState(codeButton, false);
		codeButton.setClickable(false);
		codeButton.setText(getFormattedString("my_get_code_count_down_text",
				String.valueOf(second)));
	}

	@Override
	public void onFinish() {
		// Turns the button back on as resend whatever the current phone text is; the phone is
		// checked again when the button is clicked.
		setButtonState(codeButton, true);
		codeButton.setClickable(true);
		codeButton.setText(getString("my_get_code_resend"));
	}

	@Override
	public void onClick(View v) {
		// Clicks that RapidClickGuard flags as rapid are dropped before they reach any handler.
		if (RapidClickGuard.isRapidClick()) {
			return;
		}
		if (v.equals(codeButton)) {
			// 获取短信验证码
			requestSmsCode();
		} else if (v.equals(submitButton)) {
			// 提交验证码
			submitCode();
		} else if (v.equals(helpView)) {
			// 显示帮助文档
			showWarningDialog();
		}
	}

	@Override
	public void onBackPressed() {
		// Back, including the title bar's left button, opens LoginActivity before closing this
		// page.
		LoginActivity.start(activity);
		exit();
	}
}
