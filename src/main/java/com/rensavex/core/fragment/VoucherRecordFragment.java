/*
 * Lists the voucher records held by the host activity, which must be a QueryVoucherActivity
 * because it is cast. When there are no records it hands off to the page named NoVoucherFragment.
 */
package com.rensavex.core.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.rensavex.core.activity.QueryVoucherActivity;
import com.rensavex.core.adapter.VoucherAdapter;

import java.util.List;

/**
 * 玩家代金券明细页面
 */
public class VoucherRecordFragment extends BaseFragment {

	public static final String FRAGMENT_NAME = "VoucherRecordFragment";

	// 明细列表
	private ListView voucherListView;


	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void initView(View rootView, Bundle savedInstanceState) {
		voucherListView = findChildView(rootView, "my_list_view");
	}

	@Override
	protected void afterViews(Bundle savedInstanceState) {
		List voucherList = ((QueryVoucherActivity) activity).getRecordList();
		// Null and empty lists both switch pages; otherwise a new VoucherAdapter is set on every
		// call.
		if (voucherList != null && !voucherList.isEmpty()) {
			voucherListView.setAdapter(new VoucherAdapter(this.activity, voucherList));
		} else {
			showFragmentByName("NoVoucherFragment");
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
		return "my_fragment_query_voucher";
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Re-reads the activity's list each time the fragment becomes visible again after being
		// hidden.
		if (!hidden) {
			afterViews(null);
		}
	}
}
