/*
 * Lists the vouchers held by the hosting QueryVoucherActivity and switches to the no-voucher page
 * when there are none; the list is read again each time the fragment becomes visible.
 */
package com.rensavex.core.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.rensavex.core.activity.QueryVoucherActivity;
import com.rensavex.core.adapter.VoucherAdapter;

import java.util.List;

/**
 * @Descrition: 已有礼券的界面
 */
public class MyVoucherListFragment extends BaseFragment {
	public static final String FRAGMENT_TAG = "MyVoucherListFragment";

	// 列表
	private ListView listView;

	@Override
	public String getPageName() {
		return FRAGMENT_TAG;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	protected void initView(View contentView, Bundle savedInstanceState) {
		listView = findChildView(contentView,
				"my_list_view");
	}

	@Override
	protected void afterViews(Bundle savedInstanceState) {
		// Data comes from the host activity, so this fragment works only inside
		// QueryVoucherActivity; the raw List goes to VoucherAdapter as it is.
		List data = ((QueryVoucherActivity) activity)
				.getVoucherList();
		// 校验数据源
		if (data == null || data.isEmpty()) {
			showFragmentByName(NoVoucherFragment.FRAGMENT_TAG);
			return;
		}
		// 初始化界面并传入数据
		listView.setAdapter(new VoucherAdapter(activity, data));
	}

	@Override
	protected String getLayoutResName() {
		return "my_fragment_query_voucher";
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Running afterViews again on show rebuilds the adapter from the activity's current
			// list; passing null is harmless because afterViews never reads the bundle.
			afterViews(null);
		}
	}
}
