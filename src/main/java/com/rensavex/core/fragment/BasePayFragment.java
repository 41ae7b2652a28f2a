/*
 * Serves as the base for payment screens that read the order, price, chosen pay type and voucher
 * selection from the hosting BasePayActivity and fetch the voucher list when vouchers are enabled.
 * They compute the voucher discount, submit the order and route the returned pay data to the
 * matching payment handler. The activity holds the shared state: its paying flag stops two voucher
 * requests from overlapping, its confirmed flag marks a finished fetch, and its vouchers and
 * voucher position persist while fragments switch. initData copies that state, afterViews decides
 * whether to fetch, show loading or report ready, and onHiddenChanged re-reads it when the
 * fragment is shown again. Subclasses supply the views, the pay request and the voucher callbacks.
 */
package com.rensavex.core.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.rensavex.core.activity.BasePayActivity;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.bean.OrderInfo;
import com.rensavex.core.bean.PayData;
import com.rensavex.core.bean.PayRequest;
import com.rensavex.core.bean.PayType;
import com.rensavex.core.bean.Voucher;
import com.rensavex.core.bean.VoucherBalance;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.manager.PayManager;

import java.math.BigDecimal;
import java.util.List;

public abstract class BasePayFragment extends BaseFragment {
    protected String productName;
    protected String appOrderId;
    protected String orderNo;
    protected List<Voucher> vouchers;
    protected PayType payType;
    protected int payAmount;
    protected String payDescription;
    /**
     * Index into vouchers of the chosen voucher, or -1 for none; kept in step with the activity's
     * voucher position.
     */
    protected int selectedVoucherIndex;
    /**
     * True while a voucher request is in flight; initData seeds it from the activity's paying
     * flag, so a fragment created mid-request shows loading instead of requesting again.
     */
    protected volatile boolean loadingVouchers;

    protected BasePayActivity getPayActivity() {
        // Assumes the host is a BasePayActivity; any other host fails here with
        // ClassCastException.
        return (BasePayActivity) activity;
    }

    /**
     * Back presses are ignored unless a subclass overrides this.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        vouchers = getPayActivity().getVouchers();
        loadingVouchers = getPayActivity().isPaying();
        loadPayInfo();
    }

    @Override
    protected abstract void initView(View rootView, Bundle savedInstanceState);

    protected void loadPayInfo() {
        payAmount = getPayActivity().getPrice();
        orderNo = getPayActivity().getOrder();
        appOrderId = getPayActivity().getServerId();
        payType = getPayActivity().getSelectedPayType();
        productName = getPayActivity().getDesc();
        // Formats the price and then the product name into the "my_pay_desc" string.
        payDescription = getFormattedString("my_pay_desc", payAmount, productName);
        // Without usable vouchers the index is forced to -1 and written back, so the activity's
        // stored position is cleared too.
        if (hasVouchers()) {
            selectedVoucherIndex = getPayActivity().getVoucherPos();
        } else {
            selectedVoucherIndex = -1;
            getPayActivity().setVoucherPos(selectedVoucherIndex);
        }
    }

    protected boolean isVoucherAvailable() {
        // Read from the init data on each call, so every voucher check in this class follows the
        // current config.
        return DataManager.getInstance()
                .getInitData(activity)
                .isShowVoucher();
    }

    protected boolean hasVouchers() {
        if (!isVoucherAvailable()) {
            return false;
        }
        return vouchers != null && !vouchers.isEmpty();
    }

    protected boolean isDirectVoucher() {
        if (!isVoucherAvailable()) {
            return false;
        }
        Voucher v = getSelectedVoucher();
        // Type 0 marks a direct voucher; getVoucherAmount handles it in its default branch, where
        // the balance is the amount.
        return v != null && v.getType() == 0;
    }

    protected void requestVouchers() {
        // Checks both the activity-wide paying flag and the local flag so that only one request
        // runs.
        if (getPayActivity().isPaying() || loadingVouchers) {
            return;
        }
        loadingVouchers = true;
        // Also sets the activity's paying flag, so another fragment's initData picks up the
        // loading state.
        getPayActivity().setPaying(loadingVouchers);
        showLoadingVouchers();
        PayManager.fetchPayVoucherList(activity, payAmount, new ResultCallback<OrderInfo>() {
            @Override
            public void onSuccess(OrderInfo value) {
                loadingVouchers = false;
                vouchers = value.getVoucherList();
                getPayActivity().setPaying(false);
                // Confirmed becomes true even for an empty list, which stops afterViews from
                // fetching again.
                getPayActivity().setConfirmed(true);
                getPayActivity().setVouchers(vouchers);
                onVouchersReady();
            }

            @Override
            public void onError(int code, String msg) {
                loadingVouchers = false;
                // On error confirmed is left unset, so the next afterViews with no vouchers
                // requests again.
                getPayActivity().setPaying(loadingVouchers);
                onVoucherLoadFailed();
            }
        });
    }

    protected abstract void showLoadingVouchers();

    protected abstract void onVoucherLoadFailed();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, price, order, pay type and selection are re-read from the activity,
        // then onVouchersReady runs on the current list without a fetch.
        if (!hidden) {
            loadPayInfo();
            onVouchersReady();
            refreshOnShow();
        }
    }

    protected abstract void refreshOnShow();


    protected abstract void onVouchersReady();

    protected abstract void onNoVoucherConfig();

    protected abstract String getPayMethodName();

    protected void startPay(int mode, final PayRequest request, PayData data) {
        PayManager.launchWebPay(activity, mode, request, data);
        // Hands off to the web payment flow and then closes the host activity.
        finishHostActivity();
    }

    protected void dispatchPayResult(PayRequest request, PayData data) {
        // The pay type's partner code picks the handler: 1, 2 and 35 go to startPay with modes 0,
        // 1 and 2; 21 hands the URL to the Alipay SDK; 34, 36 and 38 open the URL through
        // doWechatPayWap; 6 and 33 pass the parameter to union pay. Any other code reports failure
        // and closes the activity.
        switch (request.getPayType().getPartner()) {
            case 1:
                payWithChannelZero(request, data);
                break;

            case 35:
                payWithChannelTwo(request, data);
                break;

            case 2:
                payWithChannelOne(request, data);
                break;

            case 21:
                payWithAliPaySdk(data.getUrl());
                break;

            case 34:
            case 36:
            case 38:
                launchPayUrl(data);
                break;

            case 6:
            case 33:
                payWithUnion(data);
                break;

            default:
                PayManager.onPayFail(activity);
                finishHostActivity();
                break;
        }
    }

    /**
     * Unlike the startPay handlers, this, the union and the SDK handlers leave the host activity
     * open.
     */
    protected void launchPayUrl(PayData data) {
        PayManager.doWechatPayWap(activity, data.getUrl(), PayManager.REQUEST_CODE_PAY);
    }

    protected void payWithUnion(PayData data) {
        PayManager.doUnionPay(activity, data.getParam());
    }

    protected void payWithChannelZero(PayRequest request, PayData data) {
        startPay(0, request, data);
    }

    protected void payWithChannelOne(PayRequest request, PayData data) {
        startPay(1, request, data);
    }

    protected void payWithChannelTwo(final PayRequest request, PayData data) {
        startPay(2, request, data);
    }

    protected void payWithAliPaySdk(String orderInfo) {
        PayManager.doAliPaySdk(activity, orderInfo);
    }



    @Override
    protected void afterViews(Bundle savedInstanceState) {
        if (isVoucherAvailable()) {
            // An empty list only triggers work while the fetch is unconfirmed; after a successful
            // fetch the screen is reported ready even with no vouchers.
            if ((vouchers == null || vouchers.isEmpty()) && !getPayActivity().isConfirmed()) {
                // A request started earlier is still running, so only the loading state is shown.
                if (loadingVouchers) {
                    showLoadingVouchers();
                } else {
                    requestVouchers();
                }
            } else {
                onVouchersReady();
            }
        } else {
            onNoVoucherConfig();
        }
    }

    public Voucher getSelectedVoucher() {
        // Returns null when vouchers are disabled, the list is empty or nothing is selected; the
        // index must lie within the list, or get throws.
        if (isVoucherAvailable() && vouchers != null && !vouchers.isEmpty() && selectedVoucherIndex != -1) {
            return vouchers.get(selectedVoucherIndex);
        }
        return null;
    }

    public int getVoucherAmount() {
        int amount = 0;
        // Zero when vouchers are off or nothing is selected.
        if (!isVoucherAvailable() || selectedVoucherIndex == -1) {
            return amount;
        }
        if (vouchers == null) {
            return amount;
        }
        Voucher selectedVoucher = getSelectedVoucher();
        switch (selectedVoucher.getType()) {
            case 1:
                // Type 1 is a fixed amount taken from the bill string.
                amount = Integer.parseInt(selectedVoucher.getBill());
                break;
            case 2:
                // Type 2 treats balance as the percentage of the price still to pay, so the
                // discount is the remainder of the price, rounded down and capped by bill.
                // Example: balance "85" and payAmount 1000 give 1 - 0.85 = 0.15, times 1000 = 150,
                // and with bill "100" the amount is 100.
                int computedAmount = new BigDecimal("1")
                        .subtract(new BigDecimal(selectedVoucher.getBalance())
                                .divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP))
                        .multiply(new BigDecimal(payAmount))
                        .setScale(0, BigDecimal.ROUND_FLOOR)
                        .intValue();
                int maxAmount = Integer.parseInt(selectedVoucher.getBill());
                amount = computedAmount > maxAmount ? maxAmount : computedAmount;
                break;
            default:
                // Any other type, type 0 included, uses the balance itself; a non-integer string
                // throws NumberFormatException.
                amount = Integer.parseInt(selectedVoucher.getBalance());
                break;
        }
        return amount;
    }

    protected String getSelectedVoucherCode() {
        if (!isVoucherAvailable() || selectedVoucherIndex == -1 || vouchers == null) {
            // "0" is the voucher code when no voucher applies.
            return "0";
        }
        return getSelectedVoucher().getVoucherId();
    }

    protected PayType getPayType() {
        return getPayActivity().getSelectedPayType();
    }

    protected abstract PayRequest buildPayRequest();

    protected void submitPayOrder() {
        // The loading dialog stays up until one of the callbacks dismisses it.
        showLoading();
        final PayRequest request = buildPayRequest();
        PayManager.payAndQueryOrder(activity, request, new ResultCallback<VoucherBalance>() {
            @Override
            public void onSuccess(VoucherBalance value) {
                onBalanceResult(value);
            }

            public void onBalanceResult(VoucherBalance value) {
                // Success dismisses loading, reports to PayManager and closes the host activity.
                dismissLoading();
                PayManager.onPaySuccess(activity);
                finishHostActivity();
            }

            @Override
            public void onError(int code, String msg) {
                dismissLoading();
                // Errors show the message with a close button that reports failure and closes the
                // activity.
                showCloseDialog(msg);
            }
        });
    }

    protected void showCloseDialog(String msg) {
        showCustomDialog(msg, getString("my_close"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PayManager.onPayFail(activity);
                finishHostActivity();
            }
        });
    }


}
