/*
 * Empty-state page that only shows the no-voucher layout; MyVoucherListFragment switches to it
 * when the voucher list is empty, and back closes it through exit.
 */
package com.rensavex.core.fragment;

import android.os.Bundle;
import android.view.View;

/**
 * @Descrition: 无礼券的界面
 */
public class NoVoucherFragment extends BaseFragment {
	public static final String FRAGMENT_TAG = "NoVoucherFragment";

	@Override
	public String getPageName() {
		return FRAGMENT_TAG;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	protected void initView(View contentView, Bundle savedInstanceState) {
	}

	@Override
	protected void afterViews(Bundle savedInstanceState) {
	}

	@Override
	protected String getLayoutResName() {
		return "my_fragment_no_voucher";
	}

	@Override
	public void onBackPressed() {
		exit();
	}
}
