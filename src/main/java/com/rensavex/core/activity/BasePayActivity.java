/*
 * Base for payment pages. It reads price, server id, order and description from the intent or the
 * saved state, shows the payment types in a list, and lets a subclass draw the selected type
 * through refreshPayList. The types come first from the cached global data; when that list is
 * empty, initData calls loadPayList. loadPayList fetches the types and calls initData again on
 * success, or offers exit or retry on failure. The back key and the title bar's left button ask
 * for confirmation and report a cancel to PayManager, while exits caused by errors report a
 * failure.
 */
package com.rensavex.core.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.adapter.PayTypeAdapter;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.bean.PayListData;
import com.rensavex.core.bean.PayType;
import com.rensavex.core.bean.Voucher;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.fragment.BaseFragment;
import com.rensavex.core.manager.PayManager;
import com.rensavex.core.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付基类
 *
 */
public abstract class BasePayActivity extends BaseFragmentActivity
        implements AdapterView.OnItemClickListener, TitleBar.TitleBarListener {

    /**
     * Keys shared by the launch intent and the saved state bundle.
     */
    protected static final String PRICE_KEY = "price";
    protected static final String SERVER_ID_KEY = "serverId";
    protected static final String ORDER_KEY = "order";
    protected static final String DESC_KEY = "desc";
    /**
     * 券下标
     */
    protected static final String VOUCHER_POS_KEY = "voucher_pos";
    /**
     * Used only in the saved state; a fresh start always selects row 0.
     */
    protected static final String POSITION_KEY = "position";
    /**
     * 是否正在支付
     */
    protected boolean paying;
    /**
     * 充值钱的数量
     */
    protected int price;
    /**
     * 用户选择的位置
     */
    protected int position;
    /**
     * 服务器编号
     */
    protected String serverId;
    /**
     * 订单
     */
    protected String order;
    /**
     * 支付描述信息
     */
    protected String desc;
    /**
     * 支付是否确认
     */
    protected boolean confirmed;
    /**
     * 点卷下标位置
     */
    protected int voucherPos;
    /**
     * 优惠卷列表
     */
    protected List<Voucher> vouchers;
    /**
     * 当前支付列表类型
     */
    protected List<PayType> payTypes;
    /**
     * 适配器
     */
    protected PayTypeAdapter payTypeAdapter;
    /**
     * 标题栏
     */
    private TitleBar titleBar;
    /**
     * 支付类型列表
     */
    private ListView listView;

    private static final String TAG = LogUtil.prefixTag("BasePayActivity");

    /**
     * 显示加载失败的对话框
     */
    private void showLoadFailDialog() {
        showDialogWithButtons(getString("my_get_pay_list_error_tip"), getString("my_exit"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Exiting from this dialog reports a payment failure before the page
                        // closes.
                        PayManager.onPayFail(BasePayActivity.this);
                        dialog.dismiss();
                        finishIfAlive();
                    }
                },
                getString("my_retry"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 重新加载数据
                        loadPayList();
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 读取列表
     */
    protected void loadPayList() {
        // Both callbacks dismiss this loading dialog before deciding what to show next.
        showLoading();
        PayManager.fetchPayList(this, new ResultCallback<PayListData>() {
            @Override
            public void onSuccess(PayListData data) {
                dismissLoading();
                // The fetched list replaces the cached one, so initData finds it non-empty and
                // builds the adapter; a null or empty list is handled like an error.
                payTypes = data.getPayTypes();
                if (hasPayTypes()) {
                    initData();
                } else {
                    showLoadFailDialog();
                }
            }

            @Override
            public void onError(int code, String message) {
                dismissLoading();
                showLoadFailDialog();
            }
        });
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initViews() {
        titleBar = findView("my_title_bar");
        // The activity is the title bar's listener, so onLeftClick exits and onRightClick opens
        // help.
        titleBar.attach(this, this);
        titleBar.setLeftIvVisible(true)
                .setLeftText(getTitleText())
                .setRightIcon("my_help_iv");

        listView = findView("my_list_view");
        listView.setOnItemClickListener(this);
    }

    /**
     * 初始化过程
     */
    @Override
    protected void initData() {
        // An empty server id ends the page with a failure report once the user confirms the
        // dialog.
        if (StringUtil.isEmpty(serverId)) {
            showSureDialog(getString("my_server_id_null"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PayManager.onPayFail(BasePayActivity.this);
                    dialog.dismiss();
                    finishIfAlive();
                }
            });
            return;
        }
        // Without types the list is fetched first, and the adapter is built on the later call from
        // loadPayList.
        if (!hasPayTypes()) {
            loadPayList();
            return;
        }
        // The adapter starts with the row at position selected: 0 on a fresh start, or the saved
        // value after recreation.
        payTypeAdapter = new PayTypeAdapter(this, payTypes, position);
        listView.setAdapter(payTypeAdapter);
        refreshPayList();
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        // Vouchers start as an empty list on every creation.
        vouchers = new ArrayList<Voucher>();
        // Starts from the pay list held in the global data; initData handles the case where it is
        // empty.
        payTypes = DataManager.getInstance().getGlobalData(this).getPayListData().getPayTypes();
        if (savedInstanceState != null) {
            price = savedInstanceState.getInt(PRICE_KEY);
            position = savedInstanceState.getInt(POSITION_KEY);
            serverId = savedInstanceState.getString(SERVER_ID_KEY);
            order = savedInstanceState.getString(ORDER_KEY);
            desc = savedInstanceState.getString(DESC_KEY);
            // Defaults to -1 when the key is absent, the same value a fresh start uses.
            voucherPos = savedInstanceState.getInt(VOUCHER_POS_KEY, -1);

        } else {
            position = 0;
            price = getIntent().getIntExtra(PRICE_KEY, 0);
            serverId = getIntent().getStringExtra(SERVER_ID_KEY);
            order = getIntent().getStringExtra(ORDER_KEY);
            desc = getIntent().getStringExtra(DESC_KEY);
            voucherPos = -1;
        }

        // A missing or empty server id becomes "0"; for example, an intent without SERVER_ID_KEY
        // leaves serverId as "0".
        if (StringUtil.isEmpty(serverId)) {
            serverId = "0";
        }
    }

    @Override
    protected abstract String getDefaultFragmentTag();

    @Override
    protected String getContainerResName() {
        return "my_container";
    }

    /**
     * 判断是否有支付列表
     *
     * @return 是否有支付列表存在
     */
    protected boolean hasPayTypes() {
        // Null and empty lists both count as having no types.
        if (payTypes == null || payTypes.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 打开帮助页面
     */
    protected void openHelp() {
        HelpActivity.start(this);
    }

    /**
     * 获取标题
     */
    protected abstract String getTitleText();

    /**
     * 刷新支付列表
     */
    protected abstract void refreshPayList();

    @Override
    protected String getLayoutResName() {
        return "my_activity_pay";
    }

    /**
     * 获取当前所选中的支付信息
     *
     * @return 支付实体
     */
    public PayType getSelectedPayType() {
        // Depends on payTypeAdapter, which exists only after initData has built it.
        return payTypeAdapter.getPayType(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of activities started during payment go to PayManager together with the partner
        // of the selected type.
        super.onActivityResult(requestCode, resultCode, data);
        // 处理支付控件返回的结果
        PayManager.handlePayResult(this, requestCode, resultCode, data, getSelectedPayType().getPartner());
    }

    @Override
    protected abstract BaseFragment createFragment(String pageName);

    @Override
    public void onBackPressed() {
        // Replaces the fragment-first back handling of BaseFragmentActivity; the back key always
        // goes through the exit confirmation.
        exit();
    }

    //---------------------- Getter / Setter ------------------------

    public int getVoucherPos() {
        return voucherPos;
    }

    public List<Voucher> getVouchers() {
        return vouchers;
    }

    public boolean isPaying() {
        // Reads under the same monitor setPaying uses, so a value written on another thread is
        // seen here.
        synchronized (this) {
            return paying;
        }
    }

    public boolean isConfirmed() {
        // Reads under the same monitor as setConfirmed.
        synchronized (this) {
            return confirmed;
        }
    }

    public int getPrice() {
        return price;
    }

    public String getServerId() {
        return serverId;
    }

    public String getOrder() {
        return order;
    }

    public String getDesc() {
        return desc;
    }

    //---------------------- 代理接口方法 ------------------------

    @Override
    public void onLeftClick() {
        exit();
    }

    @Override
    public void onRightClick() {
        openHelp();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        LogUtil.debug(TAG, "onItemClick: " + position);

        // The index is stored first, then the adapter highlight and the subclass view are
        // refreshed from it.
        this.position = position;
        payTypeAdapter.setSelectedIndex(this.position);
        refreshPayList();
    }

    public void setVouchers(List<Voucher> vouchers) {
        this.vouchers = vouchers;
    }

    /**
     * 退出支付
     */
    protected void exit() {
        // The negative button reports a cancel and closes the page; the positive button only
        // closes the dialog, and the user stays on the page.
        showDialogWithButtons(getString("my_exit_pay"), getString("my_exit_pay_msg")
                , getString("my_exit_pay_negative"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PayManager.onPayCancel(BasePayActivity.this);
                        dialog.dismiss();
                        finishIfAlive();
                    }
                }, getString("my_exit_pay_positive"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    public void setPaying(boolean paying) {
        synchronized (this) {
            this.paying = paying;
        }
    }

    public void setVoucherPos(int voucherPos) {
        this.voucherPos = voucherPos;
    }

    public void setConfirmed(boolean confirmed) {
        synchronized (this) {
            this.confirmed = confirmed;
        }
    }

    //---------------------- 生命周期 ------------------------

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes under the same keys readArguments reads; price, position, server id, order and
        // description are the values carried across recreation.
        outState.putInt(PRICE_KEY, price);
        outState.putInt(POSITION_KEY, position);
        outState.putString(SERVER_ID_KEY, serverId);
        outState.putString(ORDER_KEY, order);
        outState.putString(DESC_KEY, desc);
        super.onSaveInstanceState(outState);
    }

}
