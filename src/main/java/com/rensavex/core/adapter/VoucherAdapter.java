/*
 * Renders vouchers as cards whose look depends on the voucher's type and state. Used or expired
 * cards get a dimmed background, a half-transparent logo and a used or expired label; all others
 * get the selected background, full colours and an available label. The amount is taken from
 * either the bill or the balance field, depending on type and usability. It is then formatted as a
 * discount for type 2 or as a price otherwise, and emphasised with highlight. Backgrounds also
 * switch between portrait and landscape images via AppContext.isPortrait.
 */
package com.rensavex.core.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.common.util.ViewHolder;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.bean.Voucher;

import java.util.List;
import java.util.Locale;

/**
 * <pre>
 * Description: 优惠卡卷适配器
 * </pre>
 */
public class VoucherAdapter extends BaseAdapter {

    private List<Voucher> vouchers;
    private Context context;

    public VoucherAdapter(Context context, List<Voucher> vouchers) {
        this.context = context;
        this.vouchers = vouchers;
    }

    private String format(String formatter, Object... args) {
        return ResourceUtil.getFormattedString(context, formatter, args);
    }

    private int getColor(String colorName) {
        return ResourceUtil.getColor(context, colorName);
    }

    private int getDrawableRes(String drawableName) {
        return ResourceUtil.getDrawableId(context, drawableName);
    }

    /**
     * StringUtil.highlight builds the spannable from relSize, and this method adds bold over the
     * same range. highlight must occur in text, otherwise indexOf returns -1 and setSpan throws.
     * Only the first occurrence is covered.
     */
    private Spannable highlight(String text, String highlight, int relSize) {
        Spannable spannable = StringUtil.highlight(context, text, highlight, relSize);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf(highlight),
                text.indexOf(highlight) + highlight.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private String getString(String resName) {
        return ResourceUtil.getString(context, resName);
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
        ViewHolder holder = ViewHolder.get(context, convertView, parent, "my_item_voucher_list");
        View itemLayout = holder.getRootView();
        ImageView ivLogo = holder.findView("my_logo_iv");
        TextView tvDesc = holder.findView("my_desc_tv");
        TextView tvExpire = holder.findView("my_expire_tv");
        TextView tvBalance = holder.findView("my_balance_tv");
        TextView tvOrigin = holder.findView("my_origin_tv");
        TextView tvTitle = holder.findView("my_title_tv");
        TextView tvState = holder.findView("my_state_tv");

        boolean port = AppContext.isPortrait(context);
        Voucher voucher = getVoucher(position);
        int voucherType = voucher.getType();

        if (!StringUtil.isEmpty(voucher.getPayInfoTip())) {
            tvDesc.setText(voucher.getPayInfoTip());
            tvDesc.setVisibility(View.VISIBLE);
        } else {
            tvDesc.setVisibility(View.GONE);
        }
        tvExpire.setText(voucher.getExpiration());
        tvTitle.setText(voucher.getTitle());

        // True only for type 0 when balance and bill differ. The original-amount line is then
        // shown, but only on usable cards.
        boolean origin = voucherType == 0 && !voucher.getBalance().equals(voucher.getBill());
        // state 1 is used, state 2 is expired
        boolean usable = voucher.getState() != 1 && voucher.getState() != 2;

        String balance;
        if (!usable) {
            itemLayout.setBackgroundResource(getDrawableRes(
                    port ? "my_voucher_bg_normal_port" : "my_voucher_bg_normal_land"));
            ivLogo.setAlpha(0.5f);
            tvDesc.setTextColor(getColor("my_white_7f"));
            tvBalance.setTextColor(getColor("my_white_7f"));
            tvState.setTextColor(getColor("my_white_7f"));
            tvState.setText(ResourceUtil.getString(context,
                    voucher.getState() == 1 ? "my_voucher_used" : "my_voucher_expired"));
            tvOrigin.setVisibility(View.GONE);

            // Unusable cards show the balance for type 2 and the bill for every other type.
            balance = voucherType == 2 ? voucher.getBalance() : voucher.getBill();
        } else {
            itemLayout.setBackgroundResource(getDrawableRes(port ?
                    "my_voucher_bg_selected_port" :
                    "my_voucher_bg_selected_land"));
            ivLogo.setAlpha(1.0f);
            tvDesc.setTextColor(getColor("my_white"));
            tvBalance.setTextColor(getColor("my_white"));
            tvState.setTextColor(getColor("my_purple_8370fd"));
            tvState.setText(ResourceUtil.getString(context, "my_voucher_available"));

            if (origin) {
                tvOrigin.setText(format("my_origin", voucher.getBill()));
                tvOrigin.setVisibility(View.VISIBLE);
            } else {
                tvOrigin.setVisibility(View.GONE);
            }

            // Usable cards show the bill for type 1 and the balance otherwise. A usable type 0
            // card with an origin line therefore shows the balance as its amount and the bill in
            // the origin line.
            balance = voucherType == 1 ? voucher.getBill() : voucher.getBalance();
        }

        if (voucherType == 2) {
            // The value is divided by ten and kept to one decimal, and a trailing ".0" is dropped:
            // "85" gives "8.5", while "80" gives "8.0" and then "8". Locale.US keeps the decimal
            // separator a dot, which the split relies on.
            String dis = String.format(Locale.US, "%.1f", Float.parseFloat(balance) / 10f);
            if (dis.endsWith(".0")) {
                dis = dis.split("\\.")[0];
            }
            tvBalance.setText(highlight(ResourceUtil.getFormattedString(
                    context, "my_voucher_discount_tip", dis), dis, 48));
        } else if (voucherType == 1) {
            tvBalance.setText(highlight(format("my_price_tip", balance),
                    balance,
                    Integer.parseInt(balance) > 999 ? 28 : 48));
        } else {
            tvBalance.setText(highlight(format("my_price_tip", balance),
                    balance,
                    (origin && usable || Integer.parseInt(balance) > 999) ? 28 :
                            48));
        }

        return holder.getRootView();
    }

    public Voucher getVoucher(int position) {
        return vouchers == null ? null : vouchers.get(position);
    }
}
