/*
 * Lists payment records supplied by the host QueryPayActivity and switches to NoRecordFragment
 * when there are none. The list is re-read each time the fragment becomes visible. A long press on
 * a row hands that record's order number to AppContext.saveChannel.
 */
package com.rensavex.core.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rensavex.core.activity.QueryPayActivity;
import com.rensavex.core.adapter.PayRecordAdapter;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.bean.PayRecord;

import java.util.List;

/**
 * 充值记录（已有记录）
 */

public class ChargeRecordFragment extends BaseFragment implements AdapterView.OnItemLongClickListener {
    public static final String TAG = "ChargeRecordFragment";
    private ListView recordListView;

    @Override
    protected String getLayoutResName() {
        return "my_fragment_query_record";
    }

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    protected void initView(View view, Bundle bundle) {
        recordListView = findChildView(view, "my_list_view");
        recordListView.setOnItemLongClickListener(this);
    }

    @Override
    protected void afterViews(Bundle bundle) {
        // The records belong to the host activity, which must be a QueryPayActivity for this cast
        // to succeed.
        List<PayRecord> list = ((QueryPayActivity) activity).getPayRecords();
        // 未获取到数据，跳转无数据页面
        if (list == null || list.isEmpty()) {
            showFragmentByName("NoRecordFragment");
        } else {
            recordListView.setAdapter(new PayRecordAdapter(activity, list));
        }
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rebuilds the list or switches to the empty page whenever the fragment is shown again;
        // null is passed because afterViews ignores its bundle.
        if (!hidden) {
            afterViews(null);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        PayRecord record = (PayRecord) recordListView.getAdapter().getItem(position);
        if (record != null) {
            // Passes the order number together with the copy-success text as the message.
            AppContext.saveChannel(activity, record.getOrderNum(), getString("my_copy_order_success"));
        }
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
