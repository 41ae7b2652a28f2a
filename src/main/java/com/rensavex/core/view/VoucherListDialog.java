/*
 * Lets the user choose at most one voucher for an order and reports the choice.
 * VoucherDialogBuilder holds the price, the voucher list and the selection. build inflates the
 * dialog, wires the title bar, price text, list and submit button to the builder, and returns the
 * dialog without showing it. Tapping a row toggles the selection, recomputes the saved amount and
 * relabels the submit button. Submit reports the current index and whether it can pay directly,
 * while the title bar's right icon reports the starting index with pay-directly false; both then
 * dismiss the dialog.
 */
package com.rensavex.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rensavex.common.util.DensityUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.RapidClickGuard;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.core.adapter.VoucherSelectAdapter;
import com.rensavex.core.bean.Voucher;

import java.math.BigDecimal;
import java.util.List;

/**
 * 选择代金券弹框
 */
public class VoucherListDialog extends Dialog {
    /**
     * Passed to the listener and the adapter when no voucher is chosen.
     */
    public static final int NO_SELECTION = -1;

    public interface VoucherSelectListener {
        /**
         * @param selected 选中的位置，-1 表示未选择
         * @param payDirectly 是否可以直接支付
         */
        void onVoucherSelected(int selected, boolean payDirectly);
    }

    public VoucherListDialog(Context context) {
        super(context);
    }

    public VoucherListDialog(Context context, int theme) {
        super(context, theme);
    }

    protected VoucherListDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Wraps the builder; the caller still has to show the returned dialog.
     */
    public static VoucherListDialog show(Activity activity, int price, int selectedIndex,
            List<Voucher> vouchers, VoucherSelectListener listener) {
        VoucherDialogBuilder builder = new VoucherDialogBuilder(activity);
        builder.setPrice(price);
        builder.setSelectedIndex(selectedIndex);
        builder.setVouchers(vouchers);
        builder.setListener(listener);
        return builder.build();
    }

    public static class VoucherDialogBuilder implements View.OnClickListener, AdapterView.OnItemClickListener,
            SmallTitleBar.SmallTitleBarListener {
        private Activity activity;
        private int price;
        private List<Voucher> vouchers;
        /**
         * The row currently selected, or NO_SELECTION; onItemClick changes it.
         */
        private int selectedIndex;
        /**
         * The index as set before build, reported unchanged when the title bar's right icon closes
         * the dialog.
         */
        private int initialIndex;
        private VoucherListDialog dialog;
        private TextView saveText;
        private TextView submitButton;
        private VoucherSelectAdapter adapter;
        private VoucherSelectListener listener;
        private SmallTitleBar titleBar;

        public VoucherDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        /**
         * 计算能抵扣的最大值
         * 
         * 代金券类型：1 固定抵扣金额，2 抵扣折扣，其他按余额抵扣
         */
        private int computeDeduction(Voucher voucher) {
            // Starts at 0, which is also the result for a null voucher; results are in the same
            // integer units as price.
            int result = 0;
            if (voucher == null) {
                return result;
            }
            int type = voucher.getType();
            int max = 0;
            // getBill() and getBalance() must hold integer strings. Otherwise parsing
            // throws NumberFormatException.
            switch (type) {
                case 1:
                    result = Integer.parseInt(voucher.getBill());
                    break;
                case 2:
                    // 折扣券抵扣值：取实际算出的折扣金额和抵扣最高金额中较小的数
                    BigDecimal discount = new BigDecimal(voucher.getBalance());
                    // For balance "80" and price 1000: 80/100 = 0.80, then 1 - 0.80 = 0.20, then
                    // 0.20 × 1000 = 200 after flooring. With bill "150" the result is capped to
                    // 150.
                    discount = discount.divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);
                    discount = new BigDecimal("1").subtract(discount);
                    result = discount.multiply(new BigDecimal(price)).setScale(0, BigDecimal.ROUND_FLOOR)
                            .intValue();
                    max = Integer.parseInt(voucher.getBill());
                    if (result > max) {
                        LogUtil.debugFormat(LogUtil.TAG,
                                "result=%d, max=%d, set result to max", result, max);
                        result = max;
                    }
                    break;
                default:
                    // The default case deducts the smaller of balance and price: balance 500 with
                    // price 300 gives 300, and balance 200 gives 200.
                    int balance = Integer.parseInt(voucher.getBalance());
                    if (balance <= price) {
                        result = balance;
                    } else {
                        result = price;
                    }
                    break;
            }

            return result;
        }

        /**
         * 更新为你节省，显示抵扣金额
         */
        private void updateSaveText(int position) {
            // NO_SELECTION shows a saving of 0; any other position must be a valid index into
            // vouchers.
            int deduction = 0;
            if (position == NO_SELECTION) {
                deduction = 0;
            } else {
                deduction = computeDeduction(vouchers.get(position));
            }
            String text = ResourceUtil.getFormattedString(activity, "my_save_for_you", deduction);
            // The deduction digits inside the formatted string are enlarged to 14 sp, coloured and
            // bolded.
            saveText.setText(highlightText(text, String.valueOf(deduction), 14));
        }

        /**
         * 当前支付按钮“立即支付”还是“使用代金券”
         */
        private boolean canPayDirectly(int position) {
            // Only a type 0 voucher whose balance covers the whole price qualifies: balance "300"
            // with price 300 gives true, and "299" gives false. Other types return false even when
            // their deduction equals the price.
            if (position == NO_SELECTION) {
                return false;
            }
            if (vouchers.get(position).getType() == 0
                    && Integer.parseInt(vouchers.get(position).getBalance()) >= price) {
                return true;
            }
            return false;
        }

        /**
         * All three spans cover only the first occurrence of redText, so if the same digits appear
         * earlier in text, that earlier place is the one styled.
         */
        private Spannable highlightText(String text, String redText, int spSize) {
            Spannable span = new SpannableString(text);
            span.setSpan(
                    new AbsoluteSizeSpan(
                            (int) DensityUtil.spToPx(activity, spSize), true),
                    text.indexOf(redText),
                    text.indexOf(redText)
                            + redText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(activity, "my_purple_8370fd")),
                    text.indexOf(redText),
                    text.indexOf(redText)
                            + redText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            span.setSpan(
                    new StyleSpan(Typeface.BOLD), text.indexOf(redText),
                    text.indexOf(redText)
                            + redText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return span;
        }

        /**
         * Without a listener the selection is dropped.
         */
        private void notifySelection(int selectedIndex, boolean payDirectly) {
            if (listener != null) {
                listener.onVoucherSelected(selectedIndex, payDirectly);
            }
        }

        private void setPriceText(TextView priceText) {
            String text = ResourceUtil.getFormattedString(activity, "my_order_price", price);
            priceText.setText(highlightText(text, String.valueOf(price), 20));
        }

        /**
         * Read by build through setPriceText and by every deduction computation, so it must be set
         * before build.
         */
        public void setPrice(int price) {
            this.price = price;
        }

        public void setListener(VoucherSelectListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLeftClick() {

        }

        /**
         * Reports the starting index rather than the current one, so closing from the title bar
         * discards any taps made in the dialog.
         */
        @Override
        public void onRightClick() {
            notifySelection(initialIndex, false);
            dialog.dismiss();
        }

        public void setVouchers(List<Voucher> vouchers) {
            this.vouchers = vouchers;
        }

        /**
         * setPrice, setVouchers and setSelectedIndex must all be called first, because the price
         * text, adapter and save text read them here.
         */
        public VoucherListDialog build() {
            dialog = new VoucherListDialog(
                    activity, ResourceUtil.getStyleId(activity, "my_style_dialog"));
            View view = ResourceUtil.inflateLayout(activity, "my_voucher_list_dialog", null);
            dialog.setContentView(view);

            titleBar = ResourceUtil.findView(view, "my_title_bar");
            // attach must come before the chained setters, which do nothing while the title bar's
            // views are null. The result: left side hidden, centre showing the title, right icon
            // shown and right text hidden.
            titleBar.attach(activity, this);
            titleBar.setLeftVisible(false)
                    .setCenterText(ResourceUtil.getString(activity, "my_select_voucher"))
                    .showRightIv(true);

            TextView priceText = ResourceUtil.findView(view, "my_price_tv");
            setPriceText(priceText);

            ListView listView = ResourceUtil.findView(view, "my_list_view");
            adapter = new VoucherSelectAdapter(activity, selectedIndex, vouchers);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            saveText = ResourceUtil.findView(view, "my_save_tv");
            updateSaveText(selectedIndex);

            submitButton = ResourceUtil.findView(view, "my_submit_btn");
            submitButton.setOnClickListener(this);

            return dialog;
        }

        /**
         * Sets both the working index and the starting index, so a later close from the title bar
         * reports this value.
         */
        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            this.initialIndex = selectedIndex;
        }

        @Override
        public void onClick(View v) {
            // Clicks that RapidClickGuard.isRapidClick flags are ignored.
            if (RapidClickGuard.isRapidClick()) {
                return;
            }

            if (v.equals(submitButton)) {
                notifySelection(selectedIndex, canPayDirectly(selectedIndex));
                dialog.dismiss();
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the selected row clears the selection, and tapping another row moves it
            // there. The list has no header, so position indexes vouchers directly.
            if (position == selectedIndex) {
                selectedIndex = NO_SELECTION;
            } else {
                selectedIndex = position;
            }
            updateSaveText(selectedIndex);
            // The label depends on canPayDirectly for the new index, so clearing the selection
            // always shows the voucher-selected label.
            submitButton
                    .setText(ResourceUtil
                            .getString(activity, canPayDirectly(selectedIndex) ? "my_pay_directly"
                                    : "my_voucher_selected"));
            // Hands the new index to the adapter, which was built with the starting index.
            adapter.setSelectedIndex(selectedIndex);
        }

    }
}
