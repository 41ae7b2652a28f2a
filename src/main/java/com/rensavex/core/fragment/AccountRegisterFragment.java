/*
 * Drives the account-and-password registration screen. initData prefills the credentials from a
 * newly created guest account or from the saved state, and initView and afterViews wire up the
 * inputs and choose the layout variant from bindPhoneMode. Every text change runs
 * checkInput(false) to enable or disable the submit button. checkInput also copies the current
 * input texts into account and password, so the values saved in onSaveInstanceState and sent by
 * submitRegister are the ones it last read. After a successful registration the screen either
 * reports a login at once or moves on to phone binding, and it closes itself in both cases.
 */
package com.rensavex.core.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavex.common.util.RapidClickGuard;
import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.RegexUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.activity.BindPhoneActivity;
import com.rensavex.core.activity.CommonWebActivity;
import com.rensavex.core.activity.LoginActivity;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.bean.Account;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.data.GlobalData;
import com.rensavex.core.manager.AccountActions;
import com.rensavex.core.manager.SdkCore;
import com.rensavex.core.view.SmallTitleBar;
import com.rensavex.core.view.SmallTitleBar.SmallTitleBarListener;
import com.rensavex.open.MyUserInfo;

/**
 * 账号注册视图
 */
public class AccountRegisterFragment extends BaseFragment implements
		TextWatcher, OnClickListener, SmallTitleBarListener {
	
	private static final String TAG = LogUtil.prefixTag(AccountRegisterFragment.class.getSimpleName());

	public static final String CLASS_NAME = "AccountRegisterFragment";

	/**
	 * Bundle keys under which the credentials survive recreation; initData reads them back with an
	 * empty-string default.
	 */
	private static final String KEY_ACCOUNT = "account";
	private static final String KEY_PASSWORD = "password";
	
	private SmallTitleBar titleBar;
	private View titleLogo;
	private View otherBar;
	private TextView sdkVersionTv;
	
	/** 跳转到登录 */
	private TextView gotoLoginTv;
	private ImageView gotoLoginIv;
	
	/** 跳转到手机号注册 */
	private TextView phoneRegisterTv;
	private ImageView phoneRegisterIv;
	
	/** 账号输入框 */
	private EditText accountEt;
	
	/** 删除账号按钮 */
	private ImageView accountDeleteIv;

	/** 密码输入框 */
	private EditText passwordEt;
	
	/** 删除密码按钮 */
	private ImageView passwordDeleteIv;

	/** 提交注册按钮 */
	private Button submitBtn;
	
	/** 用户协议 */
	private TextView uaTv;

	/** 用户协议-选择 */
	private ImageView uaIv;
	
	private TextView uaBtn;
	
	// 当前是否选中用户协议
	private boolean agreementChecked;
	
	/** 界面需要用到的SDK版本号 */
	private String sdkVersion;
	
	/** 初始化的注册标题 */
	private String registerTitle;
	
	// 当前Fragment中的账号
	private String account;
	
	// 当前Fragment中的密码
	private String password;

	
	// true时注册成功直接登录；false时注册后跳转绑定手机号
	private boolean bindPhoneMode;

	public AccountRegisterFragment() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The agreement is not part of the saved state, so it starts ticked every time the
		// fragment is created, including after recreation.
		agreementChecked = true;
		
		GlobalData globalData = DataManager.getInstance().getGlobalData(activity);
		// Read once here; the layout choice in afterViews, the back-press behaviour and the step
		// after a successful registration all depend on it.
		bindPhoneMode = globalData.getInitData().isBindPhoneMode();
		
		// The version label shown on screen depends only on whether the global data reports plugin
		// mode.
		if (globalData.isPluginMode()) {
			sdkVersion = "V5.1.3(P213)";
		} else {
			sdkVersion = "V5.1.3";
		}
		
		registerTitle = globalData.getInitData().getRegisterTitle();
		// A blank configured title falls back to the localized default string.
		if (StringUtil.isEmpty(registerTitle)) {
			registerTitle = getString("my_quick_register");
		}
		
		// After recreation the user's last values are restored instead of generating a fresh guest
		// account, which would replace what they had typed.
		if (savedInstanceState != null) {
			// 恢复
			account = savedInstanceState.getString(KEY_ACCOUNT, "");
			password = savedInstanceState.getString(KEY_PASSWORD, "");
		} else {
			// With no saved state the form opens prefilled with the username and password of a
			// newly created guest account, so the user can submit without typing.
			Account a = AccountActions.createGuestAccount();
			account = a.getUsername();
			password = a.getPassword();
		}
		
		LogUtil.debugFormat(TAG, "initData: account=%s", account);
	}

	@Override
	protected void initView(View parent, Bundle savedInstanceState) {
		titleBar = findChildView(parent, "my_title_bar");
		titleBar.attach(activity, this);
		titleBar.setLeftVisible(true)
				.setLeftIcon("my_title_back")
				.setLeftText(registerTitle)
				.showRightIv(false)
				.hideRightViews();
		
		sdkVersionTv = findChildView(parent, "my_sdk_version_tv");
		
		titleLogo = findChildView(parent, "my_title_logo");
		otherBar = findChildView(parent, "my_other_bar");

		gotoLoginTv = findChildView(parent, "my_goto_login_btn");
		gotoLoginTv.setOnClickListener(this);
		
		gotoLoginIv = findChildView(parent, "my_goto_login_iv");
		gotoLoginIv.setOnClickListener(this);
		
		phoneRegisterTv = findChildView(parent, "my_phone_register_btn");
		phoneRegisterTv.setOnClickListener(this);
		
		phoneRegisterIv = findChildView(parent, "my_phone_register_iv");
		phoneRegisterIv.setOnClickListener(this);
		
		accountDeleteIv = findChildView(parent, "my_account_delete_iv");
		accountDeleteIv.setOnClickListener(this);

		passwordDeleteIv = findChildView(parent, "my_psw_delete_iv");
		passwordDeleteIv.setOnClickListener(this);

		submitBtn = findChildView(parent, "my_submit_btn");
		submitBtn.setOnClickListener(this);

		uaTv = findChildView(parent, "my_ua_tv");
		uaTv.setOnClickListener(this);
		
		uaIv = findChildView(parent, "my_ua_iv");
		uaIv.setOnClickListener(this);
		
		uaBtn = findChildView(parent, "my_ua_btn");
		uaBtn.setOnClickListener(this);
		
		accountEt = findChildView(parent, "my_account_et");
		accountEt.addTextChangedListener(this);
		// setText fires onTextChanged, but passwordEt is still null here, so updateSubmitButton
		// returns early from its null guard.
		accountEt.setText(account);

		passwordEt = findChildView(parent, "my_password_et");
		passwordEt.addTextChangedListener(this);
		// This is the first text change at which all three views exist, so the submit button gets
		// its initial enabled state here.
		passwordEt.setText(password);
	}

	@Override
	protected void afterViews(Bundle savedInstanceState) {
		sdkVersionTv.setText(sdkVersion);
		
		// Setting the texts again fires the watcher once more, so the submit button is
		// re-evaluated with every view in place.
		accountEt.setText(account);
		passwordEt.setText(password);
		
		updateCheckboxIcon();
		
		// In bind-phone mode the plain title bar is replaced by the logo and the extra bar;
		// otherwise the reverse is shown.
		if (bindPhoneMode) {
			// 不需要显示标题
			setViewHidden(titleBar, true);
			
			// 显示Logo和其他栏相关控件
			showView(titleLogo);
			showView(otherBar);
		} else {
			setViewHidden(titleLogo, true);
			setViewHidden(otherBar, true);
			
			// 显示普通标题栏，Logo和其他栏相关控件均隐藏
			showView(titleBar);
		}
	}

	@Override
	public String getPageName() {
		return CLASS_NAME;
	}

	/** 处理关闭事件 */
	@Override
	public void onBackPressed() {
		// In bind-phone mode backing out ends the login flow with a cancel callback and closes;
		// otherwise it switches to the phone registration page without closing.
		if (bindPhoneMode) {
			// 取消登录
			SdkCore.getInstance().callbackLoginCancel();
			exit();
		} else {
			showFragmentByName("PhoneRegisterFragment");
		}
	}

	@Override
	protected String getLayoutResName() {
		return "my_fragment_register_by_account";
	}

	@Override
	public void onClick(View v) {
		// Clicks the guard reports as too rapid are dropped, so a quick double tap cannot start
		// the registration twice.
		if (RapidClickGuard.isRapidClick()) {
			return;
		}
		
		// Views are matched by identity, and each text-and-icon pair leads to the same action.
		if (v.equals(passwordDeleteIv)) {
			// 清空密码输入框
			clearPassword();
		} else if (v.equals(accountDeleteIv)) {
			// 清空账号输入框
			clearAccount();
		} else if (v.equals(uaTv) || v.equals(uaIv)) {
			// 切换用户协议的选择
			toggleAgreement();
		} else if (v.equals(uaBtn)) {
			// 打开用户协议网页
			openUserAgreement();
		} else if (v.equals(submitBtn)) {
			// 注册
			submitRegister();
		} else if (v.equals(gotoLoginTv) || v.equals(gotoLoginIv)) {
			// 跳转到登录
			gotoLogin();
		} else if (v.equals(phoneRegisterTv) || v.equals(phoneRegisterIv)) {
			// 跳转到手机号注册
			gotoPhoneRegister();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These are the values checkInput last copied from the inputs, which happens on every text
		// change, so they match what the user typed.
		outState.putString(KEY_ACCOUNT, account);
		outState.putString(KEY_PASSWORD, password);
		
		super.onSaveInstanceState(outState);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Only this callback reacts to input; beforeTextChanged and afterTextChanged are left empty.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 输入框内容有变化，设置按钮是否可以点击
		updateSubmitButton();
	}
	
	private void updateCheckboxIcon() {
		uaIv.setImageResource(getDrawableRes(
				agreementChecked ? "my_checkbox_checked" : "my_checkbox_unchecked"));
	}
	
	/**
	 * 切换用户协议的选择
	 */
	private void toggleAgreement() {
		// The icon and the submit button are refreshed right after the flip because checkInput
		// also requires the agreement.
		agreementChecked = !agreementChecked;
		
		// 更新图标
		updateCheckboxIcon();
		
		// 更新提交按钮
		updateSubmitButton();
	}
	
	/**
	 * 打开用户协议页面
	 */
	private void openUserAgreement() {
		CommonWebActivity.start(activity,
				getString("my_user_agreement_title"),
				DataManager.getInstance().getInitData(activity).getUserAgreementUrl(),
				true);
	}
	
	/**
	 * 更新注册按钮状态
	 */
	private void updateSubmitButton() {
		// Text-change callbacks arrive while initView is still assigning views, so any of these
		// may be unset.
		if (accountEt == null || passwordEt == null || submitBtn == null) {
			return;
		}

		// Silent validation: the button is disabled on any failing rule, but no dialog or toast is
		// shown while typing.
		if (!checkInput(false)) {
			setButtonState(submitBtn, false);
			return;
		}

		setButtonState(submitBtn, true);
	}
	
	/**
	 * 检测账号密码输入框的输入内容
	 * @param showError 当输入有问题时，如果该值为true将弹出提示
	 * @return 当账号密码验证通过时返回true，否则返回false
	 */
	private boolean checkInput(boolean showError) {
		// Side effect: the fields used for saving state and for the register request are refreshed
		// here from the inputs.
		account = accountEt.getText().toString();
		password = passwordEt.getText().toString();

		// Rules are checked in order and only the first failure is reported. The account must be
		// non-empty, at least 6 characters long and contain a letter. The password must be
		// non-empty, 6 to 20 characters long, free of '#' and free of characters above 255.
		// Finally the agreement must be ticked. For example, "player1" with "abc123" passes only
		// if the agreement is ticked, while "abc12" fails on account length.
		if (StringUtil.isEmpty(account)) {
			if (showError) {
				showTipDialog(accountEt, getString("my_input_error_account_empty"));
			}
		} else if (account.length() < 6) {
			// 检查账号长度
			if (showError) {
				showTipDialog(accountEt, getString("my_input_error_account_length_wrong"));
			}
		} else if (!isAccountValid(account)) {
			// 检查账号格式
			if (showError)
				showTipDialog(accountEt, getString("my_input_error_account_format_tip"));
		} else if (StringUtil.isEmpty(password)) {
			if (showError) {
				showTipDialog(passwordEt, getString("my_input_error_password_empty"));
			}
		} else if (password.length() < 6 || password.length() > 20) {
			// 检查密码长度
			if (showError)
				showTipDialog(passwordEt, getString("my_input_error_password_length_wrong"));
		} else if (!containsForbiddenChars(password)) {
			// 检查密码格式：如果不含有#字符，继续判断；否则返回false
			boolean pass = true;
			// Any character whose code is above 255, such as a Chinese character in "abc中文12",
			// fails the format rule, so only characters in the 0–255 range are accepted.
			for (char c : password.toCharArray()) {
				if (c > 255) {
					if (showError)
						showTipDialog(passwordEt, getString("my_input_error_password_format_wrong"));
					pass = false;
					break;
				}
			}

			if (!pass)
				return false;
			
			// 账号符合条件，密码符合条件，检查是否同意用户协议
			if (agreementChecked) {
				// The only path that returns true: every account and password rule passed and the
				// agreement is ticked.
				return true;
			} else {
				if (showError)
					showToast(getString("my_user_agreement_tip"));
			}
		} else if (showError) {
			// Reached when the password contains '#'; the tip is anchored to the password field.
			showTipDialog(passwordEt,
					getString("my_input_error_account_forbidden_characters"));
		}

		// false also covers the unticked agreement, which shows the toast first when showError is
		// set.
		return false;
	}
	
	/**
	 * 验证字符串是否包含禁止的字符
	 * @param str 要验证的字符串
	 * @return 当含有“#”字符时返回true
	 */
	private boolean containsForbiddenChars(String str) {
		// The pattern needs at least one '#' anywhere, with optional text on either side; the
		// matching itself is done by RegexUtil.matches.
		String regex = "(.*)?[#]+(.*)?";
		return RegexUtil.matches(regex, str);
	}
	
	/**
	 * 验证账号的合法性（必须包含字母）
	 * 
	 * @param account 要验证的账号
	 * @return 账号合法返回true，非法返回false
	 */
	private boolean isAccountValid(String account) {
		if (StringUtil.isEmpty(account)) {
			return false;
		}
		
		// An account made only of non-letters, such as "123456", is rejected here and logged.
		if (!RegexUtil.containsLetter(account)) {
			LogUtil.error(TAG, "isAccountValid ... \u5b57\u7b26\u4e32\u4e0d\u5305\u542b\u5b57\u6bcd");
			return false;
		}
		
		return true;
	}
	
	/** 跳转到登录；同时结束当前界面 */
	private void gotoLogin() {
		LoginActivity.start(activity);
		// The current screen closes after the login activity is started.
		exit();
	}
	
	/**跳转到手机号注册*/
	private void gotoPhoneRegister(){
		showFragmentByName("PhoneRegisterFragment");
	}

	/** 提交注册 */
	private void submitRegister() {
		// Validation with errors shown: on failure the user sees the first broken rule and no
		// request is made.
		if (!checkInput(true)) {
			return;
		}
		
		// The loading indicator stays until one of the callbacks below dismisses it; both paths do
		// that before anything else.
		showLoading();

		AccountActions.registerAccount(
				activity, account, password,
				new ResultCallback<UserData>() {
					
					@Override
					public void onSuccess(UserData obj) {
						dismissLoading();
						
						if (bindPhoneMode) {
							notifyLoginSuccess(obj);
						} else {
							gotoBindPhone();
						}
					}
					
					@Override
					public void onError(int errCode, String err) {
						dismissLoading();
						
						// The error text from the callback is shown as is, and the form stays open
						// for another try.
						showToast(err);
					}
				});
	}
	
	/**
	 * 通知登录成功并关闭界面
	 */
	private void notifyLoginSuccess(UserData userData) {
		// Builds the login result from the returned user data; the last argument is the literal 1.
		MyUserInfo info = new MyUserInfo(userData.getOpenId(),
				userData.getUsername(), userData.getToken(),
				1);

		SdkCore.getInstance().onLoginSuccess(
				activity.getApplicationContext(), info);

		// 关闭界面
		exit();
	}
	
	/** 去绑定手机号 */
	private void gotoBindPhone() {
		// Phone binding opens as a new activity and this screen closes.
		BindPhoneActivity.start(activity, true);
		exit();
	}
	
	/** 清空账号输入框 */
	private void clearAccount() {
		if (accountEt != null) {
			// Clearing fires the watcher, which disables the submit button because the account is
			// now empty.
			accountEt.setText("");
		}
	}
	
	/** 清空密码输入框 */
	private void clearPassword() {
		if (passwordEt != null) {
			passwordEt.setText("");
		}
	}

	@Override
	public void onLeftClick() {
		// The title bar's back icon behaves exactly like the system back key.
		onBackPressed();
	}

	@Override
	public void onRightClick() {
	}
}
