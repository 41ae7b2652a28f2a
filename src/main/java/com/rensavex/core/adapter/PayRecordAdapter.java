/*
 * Shows payment records as rows of date, amount, order number and status, with alternating row
 * backgrounds. The status colour is picked by comparing the status text against localized strings.
 * Rows are looked up by position in the list passed to the constructor, and getItem and getRecord
 * return the same element.
 */
package com.rensavex.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.ViewHolder;
import com.rensavex.core.bean.PayRecord;

import java.util.List;

/**
 * <pre>
 * Description: 支付查询适配器
 * </pre>
 */
public class PayRecordAdapter extends BaseAdapter {

    private Context context;
    private List<PayRecord> records;

    public PayRecordAdapter(Context context, List<PayRecord> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, "my_query_item");
        View itemLayout = holder.getRootView();
        TextView tvDate = holder.findView("my_date_tv");
        TextView tvAmount = holder.findView("my_amount_tv");
        TextView tvOrder = holder.findView("my_order_tv");
        TextView tvState = holder.findView("my_state_tv");

        // Even positions get the white background and odd ones the other colour, so position 0 is
        // white, 1 is shaded and 2 is white again.
        itemLayout.setBackgroundColor(ResourceUtil.getColor(
                context, position % 2 == 0 ? "my_white" : "my_gray_26d0d2db"));
        tvDate.setText(records.get(position).getDate());
        tvAmount.setText(records.get(position).getAmount());
        tvOrder.setText(records.get(position).getOrderNum());
        String state = records.get(position).getStatus();
        tvState.setText(state);
        // The status is matched as displayed text, so it must equal the localized success or fail
        // string exactly to get those colours. Any other value falls to the third colour, and a
        // null status throws here because equals is called on it.
        if (state.equals(ResourceUtil.getString(context, "my_state_success"))) {
            tvState.setTextColor(ResourceUtil.getColor(context, "my_black_7f48464c"));
        } else if (state.equals(ResourceUtil.getString(context, "my_state_fail"))) {
            tvState.setTextColor(ResourceUtil.getColor(context, "my_red_ff3049"));
        } else {
            tvState.setTextColor(ResourceUtil.getColor(context, "my_purple_8370fd"));
        }

        return holder.getRootView();
    }

    public PayRecord getRecord(int position) {
        return records.get(position);
    }
}
