/*
 * Account center page that shows the username, the masked phone or a bind hint, ID verification
 * state, voucher count and SDK version, and routes each button to its activity or to logout. All
 * displayed values are read from DataManager, and afterViews runs again in every onResume, so
 * changes made in the opened activities show when the user returns. The voucher block appears only
 * when the global init data enables vouchers. Its count first comes from cached user data and is
 * then replaced by a network fetch.
 */
package com.rensavex.core.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.RapidClickGuard;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.activity.BindCenterActivity;
import com.rensavex.core.activity.ChangePswActivity;
import com.rensavex.core.activity.QueryPayActivity;
import com.rensavex.core.activity.QueryVoucherActivity;
import com.rensavex.core.activity.VerifyIdActivity;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.bean.VoucherBalance;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.manager.AccountActions;
import com.rensavex.core.manager.PayManager;
import com.rensavex.core.manager.SdkCore;

/**
 * 个人中心，显示用户账号绑定情况、代金券、登录账号等信息
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = LogUtil.prefixTag("UserCenterFragment");

	public static final String FRAGMENT_NAME = "UserCenterFragment";

	// 账号
	private TextView accountText;
	// 手机号
	private TextView phoneText;
	private TextView bindButton;
	// 切换账号
	private TextView switchAccountButton;
	// 代金券张数
	private TextView voucherCountText;
	// 代金券描述
	private TextView voucherTipText;
	// 容纳代金券的容器
	private ViewGroup voucherBg;
	// 查看代金券
	private Button voucherCountButton;
	private Button verifyButton;
	// 修改密码
	private Button changePswButton;
	// 查询交易
	private Button queryButton;
	// sdk版本
	private TextView sdkVersionText;


	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void initView(View rootView, Bundle savedInstanceState) {
		accountText = findChildView(rootView, "my_account_tv");
		phoneText = findChildView(rootView, "my_phone_tv");
		bindButton = findChildView(rootView, "my_bind_btn");
		bindButton.setOnClickListener(this);
		switchAccountButton = findChildView(rootView, "my_switch_account_btn");
		switchAccountButton.setOnClickListener(this);
		voucherCountText = findChildView(rootView, "my_voucher_count_tv");
		voucherTipText = findChildView(rootView, "my_voucher_count_tip");
		voucherBg = findChildView(rootView, "my_voucher_bg");
		voucherCountButton = findChildView(rootView, "my_voucher_count_btn");
		voucherCountButton.setOnClickListener(this);
		verifyButton = findChildView(rootView, "my_verify_btn");
		verifyButton.setOnClickListener(this);
		changePswButton = findChildView(rootView, "my_change_psw_btn");
		changePswButton.setOnClickListener(this);
		queryButton = findChildView(rootView, "my_query_btn");
		queryButton.setOnClickListener(this);
		sdkVersionText = findChildView(rootView, "my_sdk_version_tv");
	}

	@Override
	protected void afterViews(Bundle savedInstanceState) {
		// 设置版本信息
		sdkVersionText.setText(AppContext.getVersionName(activity));
		// 显示用户名
		accountText.setText(getUsername());
		// 设置手机号
		phoneText.setText(getPhoneDisplay());
		// Bound and unbound accounts differ in phone text colour and in the button label, which
		// offers either changing the binding or binding a phone.
		if (isBound()) {
			phoneText.setTextColor(ResourceUtil.getColor(activity, "my_black_7f48464c"));
			bindButton.setText(getString("my_center_account_change_bind"));
		} else {
			phoneText.setTextColor(ResourceUtil.getColor(activity, "my_red_ff3049"));
			bindButton.setText(getString("my_center_account_bind"));
		}
		// 设置身份认证按钮颜色
		if (isIdVerified()) {
			// Verified accounts get the purple colour and unverified ones the dark colour;
			// verifyId ignores taps once the account is verified.
			verifyButton.setTextColor(ResourceUtil.getColor(activity, "my_purple_7f8370fd"));
		} else {
			verifyButton.setTextColor(ResourceUtil.getColor(activity, "my_black_7f48464c"));
		}
		// 显示代金券信息
		if (hasVoucherFeature()) {
			showView(voucherBg);
			String balance = getVoucherBalanceText();
			voucherCountText.setText(balance);
			// balance comes from String.valueOf of an int, so parsing it back always succeeds.
			updateVoucherStyle(Integer.parseInt(balance));
		} else {
			setViewHidden(voucherBg, true);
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
		return "my_fragment_center_account";
	}

	@Override
	public void onClick(View view) {
		if (RapidClickGuard.isRapidClick()) return;

		// 绑定
		if (view.equals(bindButton)) {
			openBindCenter();
			// 切换账号
		} else if (view.equals(switchAccountButton)) {
			confirmSwitchAccount();
			// 身份验证
		} else if (view.equals(verifyButton)) {
			verifyId();
			// 修改密码
		} else if (view.equals(changePswButton)) {
			openChangePsw();
			// 查询交易
		} else if (view.equals(queryButton)) {
			openPayQuery();
			// 查看代金券
		} else if (view.equals(voucherCountButton)) {
			openVoucherQuery();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// afterViews never reads its argument, so this simply redraws from current DataManager
		// data before the voucher count is fetched again.
		afterViews(null);

		// 更新代金券余额
		refreshVoucherBalance();
	}

	// 刷新代金卷余额
	private void refreshVoucherBalance() {
		// 有代金券功能
		if (hasVoucherFeature()) {
			// 查询代金券余额
			requestVoucherBalance();
		}
	}

	// 发送查询代金券余额请求
	private void requestVoucherBalance() {
			// The callback is raw, so the entity is cast to VoucherBalance on success; a failure
			// is only logged and the cached count stays on screen.
			PayManager.fetchVoucherBalance(
					activity,
					new ResultCallback() {
						@Override
						public void onSuccess(Object entity) {
							onBalanceLoaded((VoucherBalance) entity);
						}

						public void onBalanceLoaded(VoucherBalance resultBean) {
							// 更新余额
							voucherCountText.setText(String.valueOf(resultBean
									.getVoucherCount()));
							// 样式
							updateVoucherStyle(resultBean.getVoucherCount());
						}

						@Override
						public void onError(int errorCode, String errorMsg) {
							LogUtil.errorFormat(TAG,
									"updateVoucherBalance onError: code=%d, msg=%s",
									errorCode, errorMsg);
						}
					});
	}

	/**
	 * Returns the masked stored phone when bound, otherwise the bind hint text.
	 */
	private String getPhoneDisplay() {

		if (isBound()) {
			return StringUtil.mask(
					DataManager.getInstance().getUserData(activity).getPhone(), 4, 4);
		}

		return getString("my_center_bind_phone_tip");
	}


	// 有代金券功能
	private boolean hasVoucherFeature() {

		return DataManager.getInstance().getGlobalData(activity).getInitData().isShowVoucher();
	}

	// 刷新代金券相关样式
	private void updateVoucherStyle(int count) {
		// A count of 3 selects the filled background with white text and a white-outlined button;
		// 0 or less selects the empty background with dark text and a purple-outlined button.
		boolean hasVoucher = count > 0;

		voucherBg.setBackgroundResource(getDrawableRes(hasVoucher ? "my_center_voucher_bg" :
				"my_center_voucher_bg_none"));

		voucherCountText.setTextColor(ResourceUtil.getColor(activity, hasVoucher ? "my_white" : "my_black_7f48464c"));

		voucherTipText.setTextColor(ResourceUtil.getColor(activity, hasVoucher ? "my_white" : "my_black_7f48464c"));

		voucherCountButton.setBackgroundResource(getDrawableRes(hasVoucher ?
				"my_selector_stroke_btn_white" : "my_selector_stroke_btn_purple"));

		voucherCountButton.setTextColor(getColorStateList(
				hasVoucher ? "my_selector_stroke_btn_text_color_white" : "my_selector_stroke_btn_text_color_purple"));
	}

	// 获取代金券余额
	private String getVoucherBalanceText() {

		return String.valueOf(DataManager.getInstance().getUserData(activity).getVoucherCount());
	}

	// 是否身份验证
	private boolean isIdVerified() {

		return DataManager.getInstance().getUserData(activity).isAuth();
	}

	// 跳转到查询代金券页面
	private void openVoucherQuery() {

		QueryVoucherActivity.start(activity);
	}

	// 跳转至查询交易记录页面
	private void openPayQuery() {

		QueryPayActivity.start(activity);
	}

	// 跳转至修改密码页面
	private void openChangePsw() {

		ChangePswActivity.start(activity);
	}

	// 跳转至验证身份页面
	private void verifyId() {

		if (isIdVerified()) return;

		// Already verified accounts stay on this page; otherwise verification opens with
		// FROM_MY_CENTER as its origin.
		VerifyIdActivity.start(activity, VerifyIdActivity.FROM_MY_CENTER, true);
	}

	// 弹出切换账号确认对话框
	private void confirmSwitchAccount() {

		// The first listener only dismisses; the second starts logout and then dismisses.
		showConfirmDialog(
			getString("my_switch_account_tip"),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			},
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					logoutAccount();
					dialog.dismiss();
				}
			}
		);
	}

	// 注销账号
	private void logoutAccount() {

		showLoading();

		AccountActions.logout(activity, new ResultCallback<Void>() {
			@Override
			public void onSuccess(Void entity) {
				dismissLoading();

				// The switching flag is set before callbackLogout, so anything reading it during
				// that callback already sees true; the host activity is finished last.
				DataManager.getInstance().getGlobalData(activity).setSwitchingAccount(true);
				SdkCore.getInstance().callbackLogout();

				finishHostActivity();
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				dismissLoading();

				// On failure the user stays signed in and only sees the error.
				showToast(errorMsg);
			}
		});
	}

	// 获取用户名
	private String getUsername() {

		return DataManager.getInstance().getUserData(activity).getUsername();
	}

	private boolean isBound () {

	    return DataManager.getInstance().getUserData(activity).isBoundPhone();
	}

	// 跳转绑定手机号中心
	private void openBindCenter() {

		BindCenterActivity.start(activity);
	}
}
