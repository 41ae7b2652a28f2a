/*
 * Starts payments through several routes and relays server calls for orders, balances, vouchers
 * and the password back to the UI thread. A typical flow calls pay, which asks ApiClient for a
 * PayData, then hands its order number to createOrder or queryOrderResult. The web, Alipay,
 * UnionPay and WeChat launchers open the external payment, and onPaySuccess, onPayFail and
 * onPayCancel report the outcome. Every network wrapper reposts its callback through
 * AppContext.runOnUiThread and, when the server's message is empty, uses the text ErrorMessages
 * holds for the error code. The only shared state is the pay_no_callback preference, which lets
 * one failure or cancel go unreported.
 */
package com.rensavex.core.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.alipay.sdk.app.PayTask;
import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.common.util.ToastUtil;
import com.rensavex.core.activity.PayFinishActivity;
import com.rensavex.core.activity.WebPayActivity;
import com.rensavex.core.api.ApiClient;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.app.PreferenceStore;
import com.rensavex.core.bean.AccountInfo;
import com.rensavex.core.bean.EcoinBalance;
import com.rensavex.core.bean.OrderInfo;
import com.rensavex.core.bean.PayConfig;
import com.rensavex.core.bean.PayData;
import com.rensavex.core.bean.PayListData;
import com.rensavex.core.bean.PayRequest;
import com.rensavex.core.bean.VoucherBalance;
import com.rensavex.core.error.ErrorMessages;
import com.rensavex.core.view.MyDialog;
import com.unionpay.UPPayAssistEx;

import java.util.List;
import java.util.Map;

/**
 * Description: 用于管理Pay相关操作的类
 */
public class PayManager {
    /**
     * Log tag used by every debug line in this class, built through LogUtil.prefixTag so all tags
     * share one prefix.
     */
    private static final String TAG = LogUtil.prefixTag("PayManager");

    /**
     * 支付的请求码
     */
    public static final int REQUEST_CODE_PAY = 666;

    /**
     * 开启网页支付页面
     *
     * @param context 上下文
     * @param channel 支付渠道
     * @param request 请求的信息
     * @param data    支付的相关信息
     */
    public static void launchWebPay(Context context, int channel, PayRequest request, PayData data) {
        // Unpacks the pay type name from the request and the URL, parameters, result hook, order
        // number and method from the PayData, so WebPayActivity receives plain values. The channel
        // number is passed through unchanged; the payWithChannel helpers supply 0, 1 or 2.
        WebPayActivity.start(context, channel, request.getPayType().getName(), data.getUrl(), data.getParam(), data
                .getOnResult(), data.getOrderNum(), data.getMethod());
    }

    /**
     * 通过支付宝WAP进行支付
     *
     * @param activity 用于开启支付宝的Activity
     * @param payUrl   支付链接
     */
    public static void doAliPayWap(final Activity activity, String payUrl) {
        // The URL is logged before the activity check, so it appears in the log even when no
        // payment starts.
        LogUtil.debugFormat(TAG, "doAliPay_Wap2SDK: param: %s", payUrl);

        // A missing or finishing activity ends the call silently: no intent is started and none of
        // the onPay methods fire.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The payment URL is opened as an ACTION_VIEW intent, so whichever installed app or
        // browser claims that URI handles it.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl));
        // When no activity resolves the intent nothing happens and no outcome is reported, whereas
        // doWechatPayWap shows a dialog and reports failure in the same case.
        if (canHandleIntent(activity, intent)) {
            // startActivity is posted to the UI thread, so this method can be called from a
            // background thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * 使用支付宝的SDK开启支付流程。
     *
     * @param activity 开启支付对应的Activity
     * @param orderInfo  订单的相关信息
     */
    public static void doAliPaySdk(final Activity activity, final String orderInfo) {
        // The whole Alipay exchange runs in this runnable on a new thread, because payV2 only
        // returns once the user has left the payment screen.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                LogUtil.debugFormat(TAG, "doAliPay_SDK: orderInfo = %s", orderInfo);
                // A fresh PayTask is bound to the activity on each run; nothing is kept between
                // payments.
                PayTask alipay = new PayTask(activity);
                LogUtil.debugFormat(TAG, "doAliPay_SDK: alipay_version = %s", alipay.getVersion());
                // The returned map is read only for its resultStatus entry; the true argument is
                // passed through to the SDK unchanged.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                LogUtil.debugFormat(TAG, "doAliPay_SDK: result = %s", result.toString());

                // Status "9000" goes to success, "6001" to cancel, and any other status or an
                // empty map to failure. Each branch passes the application context, which stays
                // valid after the activity is finished below.
                if (result != null && result.size() > 0) {
                    String resultStatus = result.get("resultStatus");
                    if (resultStatus.equals("9000")) {
                        PayManager.onPaySuccess(activity.getApplicationContext());
                    } else if (resultStatus.equals("6001")) {
                        PayManager.onPayCancel(activity.getApplicationContext());
                    } else {
                        PayManager.onPayFail(activity.getApplicationContext());
                    }
                } else {
                    PayManager.onPayFail(activity.getApplicationContext());
                }
                // The hosting activity is finished from this worker thread whatever the outcome,
                // so callers cannot expect it to stay open after the payment.
                activity.finish();
            }
        };

        // 在子线程中进行支付
        Thread payThread = new Thread(payRunnable);
        // The thread is started but not joined: doAliPaySdk returns at once and the outcome
        // reaches the app only through the onPay methods.
        payThread.start();
    }

    /**
     * 通过银联支付开启支付流程
     *
     * @param activity 开启支付对应的Activity
     * @param tradeNo  订单号
     */
    public static void doUnionPay(Activity activity, String tradeNo) {
        // Starts the UnionPay assistant with the trade number, null for the two middle arguments
        // and the literal "00" last; its result comes back to the activity's onActivityResult,
        // where handlePayResult reads the pay_result extra.
        UPPayAssistEx.startPay(activity, null, null, tradeNo, "00");
    }

    /**
     * 通过微信支付WAP进行支付
     *
     * @param activity    用于开启微信支付的Activity
     * @param tradingInfo 支付链接
     * @param requestCode 请求码
     */
    public static void doWechatPayWap(final Activity activity, final String tradingInfo, final int requestCode) {
        // Unlike the Alipay WAP path, the intent is built and resolved inside the UI-thread
        // runnable, and it is started for a result with requestCode so handlePayResult can see how
        // it ended.
        LogUtil.debugFormat(TAG, "doWechatPay_Wap: param: %s", tradingInfo);
        // Same guard as doAliPayWap: a gone or finishing activity means no intent, no dialog and
        // no outcome callback.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Intent wechatIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tradingInfo));
                // When no app resolves the URI the user gets a dialog with a close button;
                // pressing it reports failure and finishes the activity, so this path still ends
                // through onPayFail.
                if (canHandleIntent(activity, wechatIntent)) {
                    activity.startActivityForResult(wechatIntent, requestCode);
                } else {
                    String msg = ResourceUtil.getString(activity, "my_wechat_pay_fail");
                    String closeText = ResourceUtil.getString(activity, "my_close");
                    MyDialog.showWithButton(activity, msg, closeText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            // onPayFail receives the activity here rather than the application
                            // context, and its report can still be swallowed by the
                            // pay_no_callback flag.
                            PayManager.onPayFail(activity);
                            activity.finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * 根据通道进行支付，并创建订单
     *
     * @param context  上下文
     * @param request  请求的相关信息
     * @param callback 对请求过程的回调
     */
    public static void payAndCreateOrder(final Context context, final PayRequest request, final String extraData,
                                         final ResultCallback<EcoinBalance> callback) {
        // Chains two server calls: pay creates the payment order and, only on success, its order
        // number goes with extraData and the request's voucher id to createOrder. An error at
        // either step reaches callback.onError, and createOrder is never called after pay fails.
        pay(context, request, new ResultCallback<PayData>() {
            @Override
            public void onSuccess(PayData data) {
                // createOrder already posts to the UI thread and fills empty messages, so this
                // inner callback posts a second time; the caller's callback still runs on the UI
                // thread, one message loop later.
                createOrder(context, data.getOrderNum(), extraData, request.getVoucherId(), new ResultCallback<EcoinBalance>() {

                    @Override
                    public void onSuccess(final EcoinBalance balance) {
                        if (callback != null) {
                            AppContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(balance);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(final int errorCode, final String errorMessage) {
                        if (callback != null) {
                            AppContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Empty messages are replaced with the text for errorCode;
                                    // createOrder applies the same rule first, so this lookup only
                                    // runs when that text was empty as well.
                                    String msg = errorMessage;
                                    if (StringUtil.isEmpty(errorMessage)) {
                                        msg = ErrorMessages.getMessage(context, errorCode);
                                    }
                                    callback.onError(errorCode, msg);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                // A failure of pay itself ends the chain here, before any order is created, with
                // the same empty-message fallback.
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg = errorMessage;
                            if (StringUtil.isEmpty(errorMessage)) {
                                msg = ErrorMessages.getMessage(context, errorCode);
                            }
                            callback.onError(errorCode, msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * 根据通道进行支付，并查询结果
     *
     * @param context  上下文
     * @param request  请求的相关信息
     * @param callback 对请求过程的回调
     */
    public static void payAndQueryOrder(final Context context, final PayRequest request, final ResultCallback<VoucherBalance> callback) {
        // After pay succeeds its order number and the request's voucher id go to queryOrderResult,
        // which posts to the UI thread itself, so the caller's callback is handed straight through
        // without another wrapper.
        pay(context, request, new ResultCallback<PayData>() {
            @Override
            public void onSuccess(PayData payData) {
                queryOrderResult(context, payData.getOrderNum(), request.getVoucherId(), callback);
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                // A pay failure reaches the callback directly and queryOrderResult is never
                // called.
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg = errorMessage;
                            if (StringUtil.isEmpty(errorMessage)) {
                                msg = ErrorMessages.getMessage(context, errorCode);
                            }
                            callback.onError(errorCode, msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * 使用渠道0进行支付
     *
     * @param context 上下文
     * @param request 请求的相关信息
     * @param data    支付的相关信息
     */
    public static void payWithChannelZero(Context context, PayRequest request, PayData data) {
        // The three channel helpers differ only in the number WebPayActivity receives; here it is
        // 0.
        launchWebPay(context, 0, request, data);
    }

    /**
     * 使用渠道1进行支付
     *
     * @param context 上下文
     * @param request 请求的相关信息
     * @param data    支付的相关信息
     */
    public static void payWithChannelOne(Context context, PayRequest request, PayData data) {
        // Channel 1 takes the same web path with the same request and data.
        launchWebPay(context, 1, request, data);
    }

    /**
     * 使用渠道2进行支付
     *
     * @param context 上下文
     * @param request 请求的相关信息
     * @param data    支付的相关信息
     */
    public static void payWithChannelTwo(Context context, PayRequest request, PayData data) {
        // Channel 2 takes the same web path; a new channel needs its own number here and support
        // in WebPayActivity.
        launchWebPay(context, 2, request, data);
    }

    /**
     * 创建订单
     *
     * @param context       上下文
     * @param orderNumber   订单号
     * @param extraData     额外的信息
     * @param voucherId     描述信息
     * @param responseCallback 对请求过程的回调
     */
    public static void createOrder(Context context, String orderNumber, String extraData, String voucherId,
                                   ResultCallback<EcoinBalance> responseCallback) {
        // Sends the order number, extra data and voucher id to the server; the resulting
        // EcoinBalance and any error are reposted to the UI thread, and a null responseCallback
        // makes the call fire-and-forget.
        ApiClient.createOrder(context, orderNumber, extraData, voucherId, new ResultCallback<EcoinBalance>() {

            @Override
            public void onSuccess(EcoinBalance ecoinBalance) {
                if (responseCallback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            responseCallback.onSuccess(ecoinBalance);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (responseCallback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty server message is swapped for the text ErrorMessages keeps
                            // for errorCode, so callers get a displayable text even when the
                            // server sends none.
                            String msg = errorMessage;
                            if (StringUtil.isEmpty(errorMessage)) {
                                msg = ErrorMessages.getMessage(context, errorCode);
                            }
                            responseCallback.onError(errorCode, msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取支付列表
     *
     * @param context  上下文
     * @param callback 对请求过程的回调
     */
    public static void fetchPayList(Context context, final ResultCallback<PayListData> callback) {
        // Fetches the payment list. Like the wrappers below, a null callback still sends the
        // request but drops its result, and both outcomes are posted to the UI thread.
        ApiClient.getPayList(context, new ResultCallback<PayListData>() {

            @Override
            public void onSuccess(final PayListData payListData) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(payListData);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg = errorMessage;
                            if (StringUtil.isEmpty(errorMessage)) {
                                msg = ErrorMessages.getMessage(context, errorCode);
                            }
                            callback.onError(errorCode, msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * 开始创建订单
     *
     * @param context  上下文
     * @param amount   支付数目
     * @param callback 对请求过程的回调
     */
    public static void fetchPayVoucherList(Context context, int amount, final ResultCallback<OrderInfo> callback) {
        // Requests the voucher list for the given amount and delivers the server's OrderInfo; the
        // amount is forwarded as is, with no range check here.
        ApiClient.getPayVoucherList(context, amount, new ResultCallback<OrderInfo>() {

            @Override
            public void onSuccess(final OrderInfo orderInfo) {
                AppContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(orderInfo);
                    }
                });
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg = errorMessage;
                            if (StringUtil.isEmpty(errorMessage)) {
                                msg = ErrorMessages.getMessage(context, errorCode);
                            }
                            callback.onError(errorCode, msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * 查询订单结果
     *
     * @param context   上下文
     * @param orderNumber 订单号
     * @param voucherId   支付渠道
     * @param callback    对请求过程的回调
     */
    private static void queryOrderResult(final Context context, String orderNumber, String voucherId,
                                         final ResultCallback<VoucherBalance> callback) {
        // Looks up the order by number and voucher id and hands back the VoucherBalance; being
        // private, it is reached only through payAndQueryOrder after a successful pay.
        ApiClient.queryOrderByNumber(context, orderNumber, voucherId, new ResultCallback<VoucherBalance>() {
            @Override
            public void onSuccess(final VoucherBalance voucherBalance) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(voucherBalance);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg = errorMessage;
                            if (StringUtil.isEmpty(errorMessage)) {
                                msg = ErrorMessages.getMessage(context, errorCode);
                            }
                            callback.onError(errorCode, msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取订单状态
     *
     * @param context  上下文
     * @param callback 对请求过程的回调
     */
    public static void fetchEcoinBalance(Context context, final ResultCallback<EcoinBalance> callback) {
        // Reads the EcoinBalance with nothing but the context, the same type createOrder returns
        // after an order is made.
        ApiClient.getEcoinBalance(context, new ResultCallback<EcoinBalance>() {

            @Override
            public void onSuccess(final EcoinBalance ecoinBalance) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(ecoinBalance);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg = errorMessage;
                            if (StringUtil.isEmpty(errorMessage)) {
                                msg = ErrorMessages.getMessage(context, errorCode);
                            }
                            callback.onError(errorCode, msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * 查询支付结果
     *
     * @param context  上下文
     * @param callback 对请求过程的回调
     */
    public static void fetchVoucherBalance(Context context, final ResultCallback<VoucherBalance> callback) {
        // Delivers the VoucherBalance, the same type queryOrderResult produces for a single order,
        // through the usual UI-thread repost.
        ApiClient.getVoucherBalance(context, new ResultCallback<VoucherBalance>() {

            @Override
            public void onSuccess(final VoucherBalance voucherBalance) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(voucherBalance);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg = errorMessage;
                            if (StringUtil.isEmpty(errorMessage)) {
                                msg = ErrorMessages.getMessage(context, errorCode);
                            }
                            callback.onError(errorCode, msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * 查询支付通道状态
     *
     * @param context  上下文
     * @param callback 对请求过程的回调
     */
    public static void fetchVoucherList(Context context, final ResultCallback<AccountInfo> callback) {
        // The server's reply here is an AccountInfo, passed on exactly as received.
        ApiClient.getVoucherList(context, new ResultCallback<AccountInfo>() {

            @Override
            public void onSuccess(final AccountInfo accountInfo) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(accountInfo);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg = errorMessage;
                            if (StringUtil.isEmpty(errorMessage)) {
                                msg = ErrorMessages.getMessage(context, errorCode);
                            }
                            callback.onError(errorCode, msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取支付配置
     *
     * @param context  上下文
     * @param callback 对请求过程的回调
     */
    public static void fetchPayRecords(Context context, final ResultCallback<PayConfig> callback) {
        // Delivers the PayConfig that ApiClient.getPayRecords returns.
        ApiClient.getPayRecords(context, new ResultCallback<PayConfig>() {

            @Override
            public void onSuccess(final PayConfig config) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(config);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg = errorMessage;
                            if (StringUtil.isEmpty(errorMessage)) {
                                msg = ErrorMessages.getMessage(context, errorCode);
                            }
                            callback.onError(errorCode, msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * @param context  上下文
     * @param password 密码
     * @param callback 对请求过程的回调
     */
    public static void setPassword(Context context, String password, final ResultCallback<Void>
            callback) {
        // The password string goes to ApiClient as given. A Void result can only be null, so
        // onSuccess only signals that the call completed.
        ApiClient.setPassword(context, password, new ResultCallback<Void>() {
            @Override
            public void onSuccess(final Void aVoid) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(aVoid);
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg = errorMessage;
                            if (StringUtil.isEmpty(errorMessage)) {
                                msg = ErrorMessages.getMessage(context, errorCode);
                            }
                            callback.onError(errorCode, msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * 处理支付的具体内容
     *
     * @param context  上下文
     * @param request  请求的相关信息
     * @param callback 对请求过程的回调
     */
    public static void pay(final Context context, PayRequest request, final ResultCallback<PayData> callback) {
        // Logs the request and sends it to createPayOrder; the returned PayData carries the order
        // number the chained flows use and the URL, parameters and method launchWebPay passes on.
        LogUtil.debugFormat(TAG, "pay: %s", request);
        ApiClient.createPayOrder(context, request, new ResultCallback<PayData>() {
            @Override
            public void onSuccess(final PayData payData) {
                // Success is posted to the UI thread, so the continuations in payAndCreateOrder
                // and payAndQueryOrder start there.
                AppContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(payData);
                    }
                });
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg = errorMessage;
                            if (StringUtil.isEmpty(errorMessage)) {
                                msg = ErrorMessages.getMessage(context, errorCode);
                            }
                            callback.onError(errorCode, msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * 判断一个 Intent 能否处理
     */
    private static boolean canHandleIntent(Context context, Intent intent) {
        // Flag 0 asks PackageManager for every matching activity without filtering; an empty list
        // means no installed app can open the intent, which both WAP launchers check before
        // starting it.
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        return !activities.isEmpty();
    }

    /**
     * 支付成功
     */
    public static void onPaySuccess(Context context) {
        // Success opens PayFinishActivity and, unlike failure and cancel, is never suppressed by
        // the pay_no_callback flag.
        PayFinishActivity.start(context);
    }

    /**
     * 拉起支付失败
     */
    public static void onPayFail(Context context) {
        // pay_no_callback is a one-shot switch: when true it is cleared and this failure is
        // swallowed. For example, with the flag true and two failures in a row, only the second
        // reaches callbackPayFail.
        if (PreferenceStore.getInstance(context).getBoolean("pay_no_callback", new Boolean[]{false})) {
            PreferenceStore.getInstance(context).putBoolean("pay_no_callback", false);
            return;
        }
        // SdkCore's fail callback is the single exit for failures from Alipay, WeChat WAP and
        // handlePayResult alike.
        SdkCore.getInstance().callbackPayFail();
    }

    /**
     * 拉起支付取消
     */
    public static void onPayCancel(Context context) {
        // Same one-shot rule as onPayFail; the flag is shared, so a cancel also uses up a
        // suppression that was set for a failure.
        if (PreferenceStore.getInstance(context).getBoolean("pay_no_callback", new Boolean[]{false})) {
            PreferenceStore.getInstance(context).putBoolean("pay_no_callback", false);
            return;
        }
        SdkCore.getInstance().callbackPayCancel();
    }

    /**
     * 根据主Activity处理支付结果
     *
     * @param activity    主Activity
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        相应的Intent内容
     * @param channel     支付渠道
     */
    public static void handlePayResult(Activity activity, int requestCode, int resultCode, Intent data,
                                       int channel) {
        // A result for REQUEST_CODE_PAY counts as success whatever resultCode and data hold, and
        // ends the activity at once; resultCode is not read on any path.
        if (requestCode == REQUEST_CODE_PAY) {
            onPaySuccess(activity);
            activity.finish();
            return;
        }
        // A result with no Intent is treated as a failure, without a toast.
        if (data == null) {
            onPayFail(activity);
            activity.finish();
            return;
        }
        // Other results are read from the pay_result extra with case ignored, so "SUCCESS" counts
        // as success; a missing or unknown value falls through to failure.
        String resultStr = data.getExtras().getString("pay_result");
        if ("success".equalsIgnoreCase(resultStr)) {
            onPaySuccess(activity);
        } else if ("cancel".equalsIgnoreCase(resultStr)) {
            onPayCancel(activity);
            // Cancel and failure also show a long toast; success shows none, since
            // PayFinishActivity is opened instead.
            ToastUtil.showLong(activity, ResourceUtil.getString(activity, "my_pay_cancel"));
        } else {
            onPayFail(activity);
            ToastUtil.showLong(activity, ResourceUtil.getString(activity, "my_pay_fail"));
        }
        // Every branch ends by finishing the activity passed in.
        activity.finish();
    }
}
