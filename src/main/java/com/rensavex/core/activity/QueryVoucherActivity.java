/*
 * Shows the user's vouchers in two tabs, one for available vouchers and one for voucher records,
 * inside a fragment container. On a fresh start, loadVouchers fetches an AccountInfo through
 * PayManager and splits it into mVouchers (available) and mRecords (unavailable). It then opens
 * the voucher list when there are available vouchers. The tab buttons call switchFragment, which
 * records the chosen tab in mSelected, restyles both tabs and substitutes the no-voucher page for
 * an empty list. mVouchers, mRecords and mSelected are saved and restored across recreation, in
 * which case no fetch is made; hosted fragments read the lists through getVoucherList and
 * getRecordList.
 */
package com.rensavex.core.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavex.common.util.RapidClickGuard;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.bean.AccountInfo;
import com.rensavex.core.bean.Voucher;
import com.rensavex.core.fragment.BaseFragment;
import com.rensavex.core.fragment.MyVoucherListFragment;
import com.rensavex.core.fragment.NoVoucherFragment;
import com.rensavex.core.fragment.VoucherRecordFragment;
import com.rensavex.core.manager.PayManager;
import com.rensavex.core.manager.SdkCore;
import com.rensavex.core.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询代金券界面.
 * 
 */
public class QueryVoucherActivity extends BaseFragmentActivity implements View.OnClickListener,
        TitleBar.TitleBarListener {

    /**
     * Bundle key for mSelected; the value stored under it is itself KEY_VOUCHER or KEY_RECORDS,
     * which double as tab identifiers.
     */
    private static final String KEY_SELECTED = "selected";

    /** 代金券列表 */
    private static final String KEY_VOUCHER = "Voucher";

    /** 代金券记录列表 */
    private static final String KEY_RECORDS = "Records";

    private TitleBar mTitleBar;

    private View mVoucherBtn;

    private ImageView mVoucherIcon;

    private TextView mVoucherText;

    private View mRecordBtn;

    private ImageView mRecordIcon;

    private TextView mRecordText;

    /** 代金券列表 */
    private List<Voucher> mVouchers;

    /** 代金券记录列表 */
    private List<Voucher> mRecords;

    /** 当前选中哪个按钮 */
    private String mSelected;

    /**
     * Set on recreation so initData skips loadVouchers and the restored lists are used.
     */
    private boolean isRecoverMode = false;

    public static void start(Context context) {
        AppContext.startActivityByClass(context, QueryVoucherActivity.class);
    }

    /**
     * 加载完毕代金券记录后的处理.
     */
    private void handleAccountInfo(AccountInfo data) {
        // Both lists are stored even when empty. Only a non-empty available list triggers a
        // switch, so the record list appears only when its tab is tapped.
        mVouchers = data.getAvailableList();
        mRecords = data.getUnavailableList();
        if (mVouchers != null && !mVouchers.isEmpty()) {
            switchFragment(getFragment("MyVoucherListFragment"), false, false);
        }
    }

    /**
     * 加载代金券信息.
     */
    private void loadVouchers() {
        showLoading();

        // Both the success and error paths call dismissLoading, closing the indicator opened by
        // showLoading.
        PayManager.fetchVoucherList(this, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                handleInfo((AccountInfo) data);
            }

            public void handleInfo(AccountInfo data) {
                dismissLoading();
                handleAccountInfo(data);
            };

            @Override
            public void onError(int code, String data) {
                dismissLoading();
                // Retry reloads through loadVouchers, which shows a new loading indicator; cancel
                // only closes the dialog.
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
                                loadVouchers();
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
        return "my_activity_query_voucher";
    }

    @Override
    protected void initViews() {
        mTitleBar = findView("my_title_bar");
        mTitleBar.attach(this, this);
        mTitleBar.setLeftIvVisible(true).setLeftText(getString("my_voucher"))
                .setRightIvVisible(false);

        // Both tab buttons route taps to onClick. The icon and text views are kept for the
        // tab-styling methods, so all of them must be bound before any switchFragment call from
        // this class.
        mVoucherBtn = findView("my_voucher_btn");
        mVoucherBtn.setOnClickListener(this);

        mVoucherIcon = findView("my_voucher_iv");
        mVoucherText = findView("my_voucher_tv");

        mRecordBtn = findView("my_record_btn");
        mRecordBtn.setOnClickListener(this);
        mRecordIcon = findView("my_record_iv");
        mRecordText = findView("my_record_tv");
    }

    @Override
    protected void initData() {
        if (!isRecoverMode) {
            // 加载代金券列表
            loadVouchers();
        }
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        // Recreation restores both lists and the selected tab from the Bundle; a fresh start
        // begins with empty lists and the voucher tab selected.
        if (savedInstanceState != null) {
            isRecoverMode = true;
            mVouchers = savedInstanceState.getParcelableArrayList(KEY_VOUCHER);
            mRecords = savedInstanceState.getParcelableArrayList(KEY_RECORDS);
            mSelected = savedInstanceState.getString(KEY_SELECTED);
        } else {
            mVouchers = new ArrayList<>();
            mRecords = new ArrayList<>();
            mSelected = KEY_VOUCHER;
        }

        // Runs on both a fresh start and recreation, after the fields above are set.
        SdkCore.getInstance().updateFloatItem(this, 3);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_SELECTED, mSelected);
        // Saving both lists lets recreation skip loadVouchers; the casts require each list to be
        // an ArrayList or null.
        outState.putParcelableArrayList(KEY_VOUCHER, (ArrayList<Voucher>) mVouchers);// 保存代金券列表
        outState.putParcelableArrayList(KEY_RECORDS, (ArrayList<Voucher>) mRecords);// 保存代金券记录列表
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getDefaultFragmentTag() {
        return "MyVoucherListFragment";
    }

    @Override
    protected BaseFragment createFragment(String tag) {
        // Any unrecognised tag, including NoVoucherFragment, builds a NoVoucherFragment.
        if ("MyVoucherListFragment".equals(tag)) {
            return new MyVoucherListFragment();
        } else if ("VoucherRecordFragment".equals(tag)) {
            return new VoucherRecordFragment();
        } else {
            return new NoVoucherFragment();
        }
    }

    @Override
    protected String getContainerResName() {
        return "my_container";
    }

    public List<Voucher> getVoucherList() {
        return mVouchers;
    }

    public List<Voucher> getRecordList() {
        return mRecords;
    }

    /**
     * 查询记录的Fragment时处理.
     */
    private void handleOnQueryRecordFragment() {
        // This method and handleOnVoucherFragment are the only places that change mSelected, which
        // the default branch of switchFragment later reads.
        mSelected = KEY_RECORDS;

        setRecordTabSelected(true);
        setVoucherTabSelected(false);
    }

    /**
     * 代金券的Fragment的处理.
     */
    private void handleOnVoucherFragment() {
        mSelected = KEY_VOUCHER;

        setVoucherTabSelected(true);
        setRecordTabSelected(false);
    }

    @Override
    public void switchFragment(BaseFragment fragment, boolean replace, boolean addToBackStack) {
        String pageName = fragment.getPageName();
        // Example: tapping the records tab requests VoucherRecordFragment, so mSelected becomes
        // Records and the record tab is highlighted. If mRecords has zero entries,
        // NoVoucherFragment is shown in its place while the record tab stays highlighted.
        switch (pageName) {
            case "MyVoucherListFragment":
                handleOnVoucherFragment();
                if (mVouchers == null || mVouchers.isEmpty()) {// 显示代金券列表
                    // 显示“暂无代金券”界面
                    fragment = getFragment("NoVoucherFragment");
                }
                break;

            case "VoucherRecordFragment":
                handleOnQueryRecordFragment();
                if (mRecords == null || mRecords.isEmpty()) {
                    // 显示“暂无代金券”界面
                    fragment = getFragment("NoVoucherFragment");
                }
                break;

            // Pages other than the two list pages, such as NoVoucherFragment, leave the selection
            // unchanged; the tabs are restyled from mSelected, which is Voucher on a fresh start.
            default:// 按当前选中的标签更新状态
                if (mSelected.equals(KEY_RECORDS)) {
                    setRecordTabSelected(true);
                    setVoucherTabSelected(false);
                } else {
                    setVoucherTabSelected(true);
                    setRecordTabSelected(false);
                }
                break;
        }

        super.switchFragment(fragment, replace, addToBackStack);
    }

    /**
     * 设置代金券的标签选中.
     * 
     * @param selected true为选中，false为未选中
     */
    private void setVoucherTabSelected(boolean selected) {
        if (selected) {
            mVoucherBtn.setBackgroundResource(getDrawableRes("my_tab_bg_selected"));
            mVoucherIcon.setImageResource(getDrawableRes("my_query_my_voucher_selected"));
            mVoucherText.setTextColor(ResourceUtil.getColor(this, "my_white"));
        } else {
            mVoucherBtn.setBackgroundResource(getDrawableRes("my_tab_bg_unselected"));
            mVoucherIcon.setImageResource(getDrawableRes("my_query_my_voucher_normal"));
            mVoucherText.setTextColor(ResourceUtil.getColor(this, "my_black_7f48464c"));
        }
    }

    /**
     * 设置记录的标签选中.
     * 
     * @param selected true为选中，false为未选中
     */
    private void setRecordTabSelected(boolean selected) {
        // In portrait the record tab uses its own pair of backgrounds; otherwise it uses the same
        // tab backgrounds as the voucher tab.
        boolean isSpecial = AppContext.isPortrait(this);
        if (selected) {
            mRecordBtn
                    .setBackgroundResource(getDrawableRes(isSpecial ? "my_query_voucher_record_bg_selected"
                            : "my_tab_bg_selected"));
            mRecordIcon.setImageResource(getDrawableRes("my_voucher_record_selected"));
            mRecordText.setTextColor(ResourceUtil.getColor(this, "my_white"));
        } else {
            mRecordBtn
                    .setBackgroundResource(getDrawableRes(isSpecial ? "my_query_voucher_record_bg_normal"
                            : "my_tab_bg_unselected"));
            mRecordIcon.setImageResource(getDrawableRes("my_voucher_record_unselected"));
            mRecordText.setTextColor(ResourceUtil.getColor(this, "my_black_7f48464c"));
        }
    }

    @Override
    public void onLeftClick() {
        exit();
    }

    @Override
    public void onRightClick() {
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    public void onClick(View v) {
        // Taps that RapidClickGuard reports as too rapid are dropped, so a quick double tap does
        // not switch pages twice.
        if (RapidClickGuard.isRapidClick()) {
            return;
        }

        // Tapping the tab that is already selected still goes through switchFragment and restyles
        // the tabs again.
        if (v.equals(mVoucherBtn)) {
            switchFragment(getFragment("MyVoucherListFragment"), false, false);// 显示“我的代金券”界面
        } else if (v.equals(mRecordBtn)) {
            switchFragment(getFragment("VoucherRecordFragment"), false, false);// 显示“代金券记录”界面
        }
    }
}
