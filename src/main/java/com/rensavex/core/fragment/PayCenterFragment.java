/*
 * Shows the payment confirmation screen: account name, price, amount due after the voucher,
 * product, description, a voucher row and a submit button. Price, order data and voucher state
 * come from BasePayFragment. loadPayInfo derives needPayAmount from them and refreshOnShow renders
 * it, so loadPayInfo must run before refreshOnShow whenever the voucher changes. The voucher row
 * follows the voucher load through the showLoadingVouchers, onVoucherLoadFailed, onVouchersReady
 * and onNoVoucherConfig hooks. Submitting either settles the order with the voucher alone through
 * submitPayOrder, or sends a PayRequest through PayManager.pay.
 */
package com.rensavex.core.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavex.common.util.DensityUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.RapidClickGuard;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.app.PreferenceStore;
import com.rensavex.core.bean.PayData;
import com.rensavex.core.bean.PayRequest;
import com.rensavex.core.bean.Voucher;
import com.rensavex.core.manager.PayManager;
import com.rensavex.core.view.VoucherListDialog;

/**
 * 支付确认界面
 */
public class PayCenterFragment extends BasePayFragment implements View.OnClickListener {
    public static final String FRAGMENT_NAME = "PayCenterFragment";
    private TextView accountText;
    private View voucherButton;
    private ImageView voucherArrow;
    private TextView voucherTip;
    private TextView voucherText;
    private TextView priceText;
    private TextView needPayText;
    private TextView countText;
    private TextView descText;
    private Button submitButton;

    /** 需要支付的实际金额 */
    private int needPayAmount;

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        voucherButton = findChildView(rootView, "my_pay_voucher_btn");
        voucherButton.setOnClickListener(this);
        voucherText = findChildView(rootView, "my_pay_voucher_tv");
        voucherTip = findChildView(rootView, "my_pay_voucher_tip");
        voucherArrow = findChildView(rootView, "my_pay_voucher_arrow");

        accountText = findChildView(rootView, "my_account_tv");
        priceText = findChildView(rootView, "my_price_tv");
        needPayText = findChildView(rootView, "my_need_pay_tv");
        countText = findChildView(rootView, "my_count_tv");
        descText = findChildView(rootView, "my_desc_tv");
        submitButton = findChildView(rootView, "my_submit_btn");
        submitButton.setOnClickListener(this);
    }

    @Override
    protected String getLayoutResName() {
        return "my_fragment_pay_normal";
    }

    @Override
    protected String getPayMethodName() {
        // The prefixed simple class name doubles as the pay method name.
        return TAG;
    }

    @Override
    protected void afterViews(final Bundle bundle) {
        super.afterViews(bundle);
        accountText.setText(PreferenceStore.getInstance(activity).getString("username"));

        // Draws the amount and text fields from whatever payAmount, needPayAmount, productName and
        // payDescription hold at this point.
        refreshOnShow();
    }

    @Override
    public String getPageName() {
        return PayCenterFragment.FRAGMENT_NAME;
    }

    @Override
    protected void loadPayInfo() {
        super.loadPayInfo();
        // needPayAmount is set only here. It is floored at 0 so a voucher larger than the price
        // never yields a negative amount. For example, 600 minus a 1000 voucher gives -400, which
        // becomes 0, while 600 minus 100 gives 500.
        needPayAmount = payAmount - getVoucherAmount();
        if (needPayAmount < 0) {
            needPayAmount = 0;
        }
    }

    @Override
    protected PayRequest buildPayRequest() {
        PayRequest payRequest = new PayRequest();
        payRequest.setPayType(getPayType());
        payRequest.setMethod(3);
        payRequest.setPrice(payAmount);
        payRequest.setNeedPay(needPayAmount);
        payRequest.setOrderNum(orderNo);
        payRequest.setPayInfoTip(productName);
        payRequest.setServerId(appOrderId);
        payRequest.setVoucherId(getSelectedVoucherCode());
        return payRequest;
    }

    @Override
    protected void onVouchersReady() {
        // When vouchers are not available at all, the whole voucher row is hidden and nothing else
        // is updated.
        if (!isVoucherAvailable()) {
            onNoVoucherConfig();
            return;
        }

        if (hasVouchers()) {
            voucherText.setTextColor(ResourceUtil.getColor(activity, "my_black_48464c"));
            int voucherAmount = getVoucherAmount();
            // A zero amount with selected code "0" is treated as no voucher chosen yet, so the row
            // only says vouchers exist and the tip stays hidden.
            if (voucherAmount == 0 && getSelectedVoucherCode().equals("0")) {
                voucherText.setText(getString("my_has_voucher"));
                setViewHidden(voucherTip, true);
            } else {
                Voucher voucher = getSelectedVoucher();
                int type = voucher.getType();
                // Type 1 shows the raw balance and bill in the tip. Type 2 shows the balance
                // passed through formatVoucherValue plus the bill. Any other type shows the
                // computed voucherAmount through the price tip.
                if (type == 1) { // 优惠券
                    voucherText.setText(getString("my_voucher_coupon"));
                    String tip = getFormattedString("my_voucher_coupon_tip", voucher.getBalance(), voucher.getBill());
                    voucherTip.setText(tip);
                } else if (type == 2) { // 折扣券
                    voucherText.setText(getString("my_voucher_discount"));
                    String balance = formatVoucherValue(voucher.getBalance());
                    String tip = getFormattedString("my_voucher_discount_with_max_tip", balance, voucher.getBill());
                    voucherTip.setText(tip);
                } else { // 普通代金券
                    voucherText.setText(getString("my_voucher_normal"));
                    voucherTip.setText(getFormattedString("my_price_tip", voucherAmount));
                }
                showView(voucherTip);
            }

            // The arrow is shown whenever vouchers exist, whether or not one is selected.
            showView(voucherArrow);
        } else {
            // 无可用代金券
            voucherText.setTextColor(ResourceUtil.getColor(activity, "my_black_7f48464c"));
            voucherText.setText(getString("my_no_voucher"));
            setViewHidden(voucherTip, true);
            setViewHidden(voucherArrow, true);
        }
    }

    /**
     * 格式化代金券的折扣值: 除以 10 后保留一位小数, 小数为 0 时只保留整数部分.
     */
    private String formatVoucherValue(String balance) {
        // For example, "85" becomes 8.5 and is formatted as "8.5", while "80" becomes "8.0" and is
        // cut to "8". A balance that is not a number makes parseFloat throw NumberFormatException.
        String tmp = String.format("%.1f", Float.parseFloat(balance) / 10);
        String targetValue = tmp;
        if (tmp.endsWith(".0")) {
            String[] ary = tmp.split("\\.");
            targetValue = ary[0];
        }
        return targetValue;
    }

    @Override
    protected void onNoVoucherConfig() {
        setViewHidden(voucherButton, true);
    }

    @Override
    protected void showLoadingVouchers() {
        voucherText.setTextColor(ResourceUtil.getColor(activity, "my_black_7f48464c"));
        voucherText.setText(getString("my_querying_voucher"));
        setViewHidden(voucherTip, true);
        setViewHidden(voucherArrow, true);
    }

    @Override
    protected void onVoucherLoadFailed() {
        voucherText.setTextColor(ResourceUtil.getColor(activity, "my_black_7f48464c"));
        voucherText.setText(getString("my_query_voucher_fail"));
        setViewHidden(voucherTip, true);
        setViewHidden(voucherArrow, true);
    }

    @Override
    protected void refreshOnShow() {
        // Only the amount due is rendered bold and enlarged by buildBoldSpan; the price, count and
        // description lines only colour their value.
        String needPay = String.valueOf(needPayAmount);
        String payTip = getFormattedString("my_price_tip", needPay);
        Spannable span = buildBoldSpan(payTip, needPay, "my_purple_8370fd");
        needPayText.setText(span);
        payTip = getFormattedString("my_price_tip", payAmount);
        span = buildHighlightedText(getFormattedString("my_pay_info_price", payTip), payTip, "my_purple_8370fd");
        priceText.setText(span);
        span = buildHighlightedText(
                getFormattedString("my_pay_info_count", productName), productName, "my_black_48464c");
        countText.setText(span);
        span = buildHighlightedText(
                getFormattedString("my_pay_info_desc", payDescription), payDescription, "my_black_48464c");
        descText.setText(span);
    }

    private Spannable buildHighlightedText(String fullText, String highlightedText, String colorName) {
        return StringUtil.highlight(fullText, highlightedText, ResourceUtil.getColor(activity, colorName));
    }

    /**
     * Both extra spans cover the first occurrence of highlightedText in fullText. The size is 48
     * passed through DensityUtil.toDip, with the dip flag set on AbsoluteSizeSpan.
     */
    private Spannable buildBoldSpan(String fullText, String highlightedText, String colorName) {
        Spannable span = buildHighlightedText(fullText, highlightedText, colorName);
        span.setSpan(new StyleSpan(Typeface.BOLD),
                fullText.indexOf(highlightedText), fullText.indexOf(highlightedText) + highlightedText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan((int) DensityUtil.toDip(activity, 48.0F), true),
                fullText.indexOf(highlightedText), fullText.indexOf(highlightedText) + highlightedText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Loading is dismissed on both paths. On success the same request object that was sent is
     * passed to dispatchPayResult together with the returned PayData; on error the message is
     * shown in a close dialog.
     */
    protected void requestPay() {
        showLoading();
        final PayRequest payRequest = buildPayRequest();
        PayManager.pay(activity, payRequest, new ResultCallback<PayData>() {
            @Override
            public void onSuccess(PayData payData) {
                dismissLoading();
                dispatchPayResult(payRequest, payData);
            }

            @Override
            public void onError(int code, String msg) {
                dismissLoading();
                showCloseDialog(msg);
            }
        });
    }

    private void onVoucherClicked() {
        // The first tap, before any voucher list exists and while no fetch is in flight, starts
        // requestVouchers. Once a non-empty list exists, taps open the selection dialog. While
        // loading, or with an empty list, a tap does nothing.
        if (isVoucherAvailable() && vouchers == null && !loadingVouchers) {
            requestVouchers();
        } else if (hasVouchers()) {
            VoucherListDialog.show(activity, payAmount, selectedVoucherIndex, vouchers,
                    new VoucherListDialog.VoucherSelectListener() {
                        @Override
                        public void onVoucherSelected(int index, boolean isLocal) {
                            // The index is stored both here and in the host pay activity.
                            // loadPayInfo then recomputes needPayAmount before either branch below
                            // reads it.
                            selectedVoucherIndex = index;
                            getPayActivity().setVoucherPos(selectedVoucherIndex);
                            loadPayInfo();

                            // If the chosen voucher covers the whole price and isDirectVoucher
                            // holds, the order is submitted straight from the dialog without the
                            // submit button. Otherwise the voucher row and the amounts are
                            // redrawn.
                            if (getVoucherAmount() >= payAmount && isDirectVoucher()) {
                                submitPayOrder();
                            } else {
                                PayCenterFragment.this.onVouchersReady();
                                refreshOnShow();
                            }
                        }
                    }).show();
        }
    }

    private void onSubmitClicked() {
        // Same rule as in the voucher dialog. For example, price 600 with a 600 direct voucher
        // goes to submitPayOrder, while a 500 voucher goes to requestPay for the remaining 100.
        if (getVoucherAmount() >= payAmount && isDirectVoucher()) {
            submitPayOrder();
        } else {
            requestPay();
        }
    }

    @Override
    public void onClick(View view) {
        if (RapidClickGuard.isRapidClick()) {
            return;
        }

        if (view.equals(voucherButton)) {
            onVoucherClicked();
        } else if (view.equals(submitButton)) {
            onSubmitClicked();
        }
    }

    private static final String TAG = LogUtil.prefixTag(PayCenterFragment.class.getSimpleName());
}
