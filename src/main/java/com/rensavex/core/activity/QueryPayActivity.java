/*
 * Shows the user's charge records. On a fresh start it fetches them through PayManager while a
 * loading indicator is shown, and keeps the result in mList. When the list is not empty, it swaps
 * the container from the default no-record page to the record-list page. The list fragment reads
 * the data back through getPayRecords, and switchFragment falls back to the no-record page
 * whenever the list is null or empty. On recreation the list comes from the saved Bundle and no
 * fetch is made; the back key and the title bar's left button both just finish the activity.
 */
package com.rensavex.core.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.bean.PayConfig;
import com.rensavex.core.bean.PayRecord;
import com.rensavex.core.fragment.BaseFragment;
import com.rensavex.core.fragment.ChargeRecordFragment;
import com.rensavex.core.fragment.NoRecordFragment;
import com.rensavex.core.manager.PayManager;
import com.rensavex.core.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值查询记录界面.
 * 
 */
public class QueryPayActivity extends BaseFragmentActivity implements TitleBar.TitleBarListener {

    private static final String KEY_CHARGE = "KEY_CHARGE";

    private TitleBar mTitleBar;

    /**
     * Holds the records read by the list fragment: an empty ArrayList on a fresh start, the
     * restored list on recreation, and the fetched list after a successful query.
     */
    private List<PayRecord> mList;

    /**
     * Set when the activity is rebuilt from saved state, so initData skips the network query and
     * the restored mList is used instead.
     */
    private boolean isRecoverMode = false;

    public static void start(Context context) {
        AppContext.startActivityByClass(context, QueryPayActivity.class);
    }

    /**
     * 加载完毕充值记录后的处理.
     */
    private void handlePayConfig(PayConfig config) {

        // A null or empty result leaves the page that is already showing, normally the default
        // no-record page, in place.
        mList = config.getChargeRecords();
        if (mList != null && !mList.isEmpty()) {
            switchFragment(getFragment("ChargeRecordFragment"), false, false);
        }
    }

    /**
     * 查询充值记录.
     */
    private void queryRecords() {
        showLoading();

        // Both the success and error paths call dismissLoading, so the indicator opened by
        // showLoading is closed either way.
        PayManager.fetchPayRecords(this, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                handleConfig((PayConfig) data);
            }

            public void handleConfig(PayConfig config) {
                dismissLoading();
                handlePayConfig(config);
            };

            @Override
            public void onError(int code, String data) {
                dismissLoading();
                // The error dialog offers cancel, which only closes it, and retry, which runs
                // queryRecords again and so shows a new loading indicator.
                showDialogWithButtons(data, getString("my_cancel"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 点击“取消”按钮的逻辑
                                dialog.dismiss();
                            }
                        }, getString("my_retry"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 点击“重试”按钮的逻辑
                                queryRecords();
                                dialog.dismiss();
                            }
                        });
            }
        });
    }

    /**
     * 退出.
     */
    private void exit() {
        finish();
    }

    @Override
    protected String getLayoutResName() {
        return "my_activity_query_pay";
    }

    @Override
    protected void initViews() {
        mTitleBar = findView("my_title_bar");
        mTitleBar.attach(this, this);
        mTitleBar.setLeftIvVisible(true).setLeftText(getString("my_center_account_query_records"))
                .setRightIvVisible(false);
    }

    @Override
    protected void initData() {
        if (!isRecoverMode) {
            // 加载充值记录
            queryRecords();
        }
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        // A non-null Bundle means the activity is being recreated, so the list comes from saved
        // state rather than from a new query.
        if (savedInstanceState != null) {
            isRecoverMode = true;
            mList = savedInstanceState.getParcelableArrayList(KEY_CHARGE);
        } else {
            mList = new ArrayList<>();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the list lets recreation skip the query; the cast requires mList to hold an
        // ArrayList or null.
        outState.putParcelableArrayList(KEY_CHARGE, (ArrayList<PayRecord>) mList);// 保存充值记录
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getDefaultFragmentTag() {
        return "NoRecordFragment";
    }

    @Override
    protected BaseFragment createFragment(String tag) {
        // Any tag other than ChargeRecordFragment, including the default tag, builds a
        // NoRecordFragment.
        if ("ChargeRecordFragment".equals(tag)) {
            return new ChargeRecordFragment();
        } else {
            return new NoRecordFragment();
        }
    }

    @Override
    protected String getContainerResName() {
        return "my_container";
    }

    /**
     * Used by hosted fragments; it returns the live list held by this activity.
     */
    public List<PayRecord> getPayRecords() {
        return mList;
    }

    @Override
    public void switchFragment(BaseFragment fragment, boolean replace, boolean addToBackStack) {
        String pageName = fragment.getPageName();
        // Example: after a fetch that returns zero records, a request for ChargeRecordFragment is
        // redirected to NoRecordFragment; requests for any other page pass through unchanged.
        if (pageName.equals("ChargeRecordFragment")) {
            if (mList != null && !mList.isEmpty()) {
            } else {
                // 没有订单的时候，显示“暂无充值记录”页面
                fragment = getFragment("NoRecordFragment");
            }
        }

        super.switchFragment(fragment, replace, addToBackStack);
    }

    @Override
    public void onLeftClick() {
        // 退出“充值记录查询”界面
        exit();
    }

    @Override
    public void onRightClick() {
    }

    @Override
    public void onBackPressed() {
        exit();
    }
}
