/*
 * Shows vouchers as selectable cards with a checkbox, and at most one card, the one at
 * selectedIndex, is checked. Each row shows an optional tip, the expiry and an amount styled by
 * highlight. For type 0 vouchers whose balance differs from the bill, it also shows the original
 * bill amount. setSelectedIndex moves the check and redraws, and getVoucher returns the voucher at
 * a position, or null when no list was given.
 */
package com.rensavex.core.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavex.common.util.DensityUtil;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.common.util.ViewHolder;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.bean.Voucher;

import java.util.List;
import java.util.Locale;

/**
 * <pre>
 * Description: 优惠卡券选择适配器
 * </pre>
 */
public class VoucherSelectAdapter extends BaseAdapter {

    private Context context;
    private int checkedIconRes;
    private int uncheckedIconRes;
    private int selectedIndex;
    private List<Voucher> vouchers;

    /**
     * <pre>
     * Description: 优惠卡券选择适配器的构造方法
     * </pre>
     *
     * @param selectedIndex 默认被选中的适配器下标
     * @param vouchers      初始的优惠卡券列表
     */
    public VoucherSelectAdapter(Context context, int selectedIndex, List<Voucher> vouchers) {
        this.context = context;
        this.selectedIndex = selectedIndex;
        this.vouchers = vouchers;
        // Both checkbox drawable ids are resolved once here and reused for every row instead of
        // being looked up on each bind.
        this.checkedIconRes = ResourceUtil.getDrawableId(context, "my_checkbox_checked");
        this.uncheckedIconRes = ResourceUtil.getDrawableId(context, "my_checkbox_unchecked");
    }

    /**
     * Applies bold, an absolute size taken from DensityUtil.toPx and flagged as dip, and a fixed
     * dark colour to the first occurrence of highlight in text. highlight must be present, or
     * indexOf yields -1 and setSpan throws.
     */
    private Spannable highlight(String text, String highlight, int relSize) {
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new StyleSpan(Typeface.BOLD),
                text.indexOf(highlight),
                text.indexOf(highlight) + highlight.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan((int) DensityUtil.toPx(context, relSize), true),
                text.indexOf(highlight),
                text.indexOf(highlight) + highlight.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(context, "my_black_48464c")),
                text.indexOf(highlight),
                text.indexOf(highlight) + highlight.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public int getCount() {
        return vouchers == null ? 0 : vouchers.size();
    }

    @Override
    public Object getItem(int position) {
        return getVoucher(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, "my_pay_voucher_list_item");
        // The card background goes on the inner background view, not on the row root, and it
        // switches between portrait and landscape images.
        View itemLayout = holder.findView("my_voucher_list_item_bg");
        itemLayout.setBackgroundResource(ResourceUtil.getDrawableId(context,
                AppContext.isPortrait(context) ?
                        "my_voucher_bg_white_port" :
                        "my_voucher_bg_white_land"));

        ImageView ivCheck = holder.findView("my_check_iv");
        TextView tvDesc = holder.findView("my_desc_tv");
        TextView tvExpire = holder.findView("my_expire_tv");
        TextView tvBalance = holder.findView("my_balance_tv");
        TextView tvOrigin = holder.findView("my_origin_tv");

        Voucher voucher = vouchers.get(position);

        if (!StringUtil.isEmpty(voucher.getPayInfoTip())) {
            tvDesc.setText(voucher.getPayInfoTip());
            tvDesc.setVisibility(View.VISIBLE);
        } else {
            tvDesc.setVisibility(View.GONE);
        }

        tvExpire.setText(voucher.getExpiration());
        int type = voucher.getType();

        // getBalance is compared first, so it must be non-null for every voucher type. The origin
        // line then appears only for type 0 vouchers whose balance and bill differ.
        boolean origin = !voucher.getBalance().equals(voucher.getBill()) && type == 0;

        if (origin) {
            tvOrigin.setText(ResourceUtil.getFormattedString(context, "my_origin", voucher.getBill()));
            tvOrigin.setVisibility(View.VISIBLE);
        } else {
            tvOrigin.setVisibility(View.GONE);
        }

        if (type == 2) {
            // A discount is the balance divided by ten to one decimal, with a trailing ".0"
            // removed: "75" becomes "7.5" and "70" becomes "7".
            String dis = String.format(Locale.US, "%.1f", Float.parseFloat(voucher.getBalance()) / 10f);
            if (dis.endsWith(".0")) {
                dis = dis.split("\\.")[0];
            }
            tvBalance.setText(highlight(ResourceUtil.getFormattedString(
                    context, "my_voucher_discount_tip", dis), dis, 36));
        } else if (type == 1) {
            // Type 1 shows the bill as its amount, while type 0 below shows the balance.
            tvBalance.setText(highlight(ResourceUtil.getFormattedString(
                    context, "my_price_tip", voucher.getBill()), voucher.getBill(), 36));
        } else {
            // When the origin line is shown, the amount shrinks from 36 to 24 so both amounts fit
            // the card.
            tvBalance.setText(highlight(
                    ResourceUtil.getFormattedString(context, "my_price_tip", voucher.getBalance()),
                    voucher.getBalance(),
                    origin ? 24 : 36));
        }

        // Only the row whose position equals selectedIndex shows the checked box. An index that
        // matches no row leaves every box unchecked.
        ivCheck.setImageResource(selectedIndex == position ? checkedIconRes : uncheckedIconRes);

        return holder.getRootView();
    }

    /**
     * notifyDataSetChanged runs getView again, so the previously checked row and the new one swap
     * checkbox images.
     */
    public void setSelectedIndex(int position) {
        selectedIndex = position;
        notifyDataSetChanged();
    }

    public Voucher getVoucher(int position) {
        return vouchers == null ? null : vouchers.get(position);
    }
}
