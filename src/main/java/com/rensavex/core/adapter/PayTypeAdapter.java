/*
 * Lists the payment channels the adapter has icons for, each row showing a logo and a name, with
 * one row styled as selected. The constructor filters the incoming PayType list down to partner
 * codes that have an icon pair, and stores that pair in iconMap keyed by partner code. getView
 * then picks the selected or normal icon, background and text colour by comparing its position
 * with selectedIndex. setSelectedIndex moves the highlight and triggers a redraw.
 */
package com.rensavex.core.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.ViewHolder;
import com.rensavex.core.bean.PayType;
import com.rensavex.core.data.DataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * Description: 支付类型适配器
 * </pre>
 */
public class PayTypeAdapter extends BaseAdapter {

    private Context context;
    private List<PayType> payTypes;
    private SparseArray<PayTypeIcons> iconMap;
    /**
     * This is an index into the filtered list, not into the list passed to the constructor. For
     * partners [1, 99, 2], code 99 is dropped, so index 1 names the partner-2 row.
     */
    private int selectedIndex;

    public PayTypeAdapter(Context context, List<PayType> payTypes, int selectedIndex) {
        this.context = context;
        this.selectedIndex = selectedIndex;
        initTypes(payTypes);
    }

    private void initTypes(List<PayType> payTypes) {
        // Both collections are created before the empty check, so a null or empty input still
        // gives a usable adapter with a count of zero.
        this.payTypes = new ArrayList<>();
        this.iconMap = new SparseArray<>();
        if (payTypes == null || payTypes.isEmpty()) {
            return;
        }

        // only partner codes with a known icon are kept
        for (PayType type : payTypes) {
            // Several codes share one icon pair, for example 34, 36 and 38. A type and its icons
            // are always added together, so every kept partner has an entry in iconMap.
            switch (type.getPartner()) {
                case 1:
                case 21:
                    this.payTypes.add(type);
                    iconMap.put(type.getPartner(), new PayTypeIcons(
                            "my_pay_alipay_selected", "my_pay_alipay_normal"));
                    break;
                case 2:
                    this.payTypes.add(type);
                    iconMap.put(type.getPartner(), new PayTypeIcons(
                            "my_pay_tenpay_selected", "my_pay_tenpay_normal"));
                    break;
                case 6:
                case 35:
                    this.payTypes.add(type);
                    iconMap.put(type.getPartner(), new PayTypeIcons("my_pay_union_pay_selected", "my_pay_union_pay_normal"));
                    break;
                case 34:
                case 36:
                case 38:
                    this.payTypes.add(type);
                    iconMap.put(type.getPartner(), new PayTypeIcons(
                            "my_pay_weixin_selected", "my_pay_weixin_normal"));
                    break;
                case 33:
                    this.payTypes.add(type);
                    iconMap.put(type.getPartner(), new PayTypeIcons("my_pay_credit_card_selected", "my_pay_credit_card_normal"));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getCount() {
        return payTypes == null ? 0 : payTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return getPayType(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An orientation value of 2 selects the plain item layout, and any other value selects the
        // _land layout.
        String layoutName = 2 == DataManager.getInstance().getGlobalData(context).getScreenOrientation() ?
                "my_pay_type_list_item" : "my_pay_type_list_item_land";
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutName);
        View itemLayout = holder.getRootView();
        ImageView ivLogo = holder.findView("my_logo_iv");
        TextView tvName = holder.findView("my_name_tv");

        PayType type = payTypes.get(position);
        // Never null here, since initTypes stored an icon pair for every partner it kept.
        PayTypeIcons icons = iconMap.get(type.getPartner());
        boolean selected = selectedIndex == position;

        itemLayout.setBackgroundResource(ResourceUtil.getDrawableId(context, selected ?
                "my_tab_bg_selected" : "my_tab_bg_unselected"));
        ivLogo.setImageResource(ResourceUtil.getDrawableId(context, selected ?
                icons.selectedIcon : icons.normalIcon));
        tvName.setText(type.getName());
        tvName.setTextColor(ResourceUtil.getColor(
                context, selected ? "my_white" : "my_black_7f48464c"));

        return holder.getRootView();
    }

    public PayType getPayType(int position) {
        return payTypes == null ? null : payTypes.get(position);
    }

    /**
     * notifyDataSetChanged makes the list run getView again, so the old row loses the selected
     * styling and the new row gains it.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    private static class PayTypeIcons {

        String selectedIcon;
        String normalIcon;

        PayTypeIcons(String selectedIcon, String normalIcon) {
            this.selectedIcon = selectedIcon;
            this.normalIcon = normalIcon;
        }
    }
}
