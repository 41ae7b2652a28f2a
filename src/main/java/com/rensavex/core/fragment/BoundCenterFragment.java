/*
 * Shows an account that already has a phone bound, with the username and phone taken from
 * DataManager's current user data, and offers unbinding. Tapping unbind opens a confirm dialog.
 * Confirming starts UnbindActivity and leaves this page, while cancelling only closes the dialog.
 */
package com.rensavex.core.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rensavex.common.util.RapidClickGuard;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.activity.UnbindActivity;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.view.TitleBar;

/**
 * 已绑定账号页面（绑定中心）
 */
public class BoundCenterFragment extends BaseFragment implements View.OnClickListener, TitleBar
        .TitleBarListener {
    public static final String TAG = "BoundCenterFragment";
    private TitleBar titleBar;
    private TextView accountTv;
    private TextView unbindTv;
    private TextView phoneTv;

    @Override
    protected String getLayoutResName() {
        return "my_fragment_bound_center";
    }

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    protected void initView(View view, Bundle bundle) {
        titleBar = findChildView(view, "my_title_bar");
        titleBar.attach(activity, this);
        titleBar.setLeftIvVisible(true).setLeftText(getString("my_bind_title")).setRightIvVisible
                (false);
        accountTv = findChildView(view, "my_account_tv");
        // The unbind control is a TextView registered as a click target, with this fragment as its
        // listener.
        unbindTv = findChildView(view, "my_unbind_btn");
        unbindTv.setOnClickListener(this);
        phoneTv = findChildView(view, "my_phone_tv");
    }

    @Override
    public void onLeftClick() {
        exit();
    }

    @Override
    public void onRightClick() {

    }

    @Override
    protected void afterViews(Bundle bundle) {
        UserData data = DataManager.getInstance().getUserData(activity);
        accountTv.setText(data.getUsername());
        // The stored phone is shown through StringUtil.mask(..., 4, 4), the same masking the bind
        // page uses in its code-sent toast.
        phoneTv.setText(StringUtil.mask(data.getPhone(), 4, 4));
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    public void onClick(View view) {
        // Drops rapid repeat taps, so a double tap cannot open the dialog twice.
        if (RapidClickGuard.isRapidClick()) {
            return;
        }
        if (view.equals(unbindTv)) {
            showUnbindDialog();
        }
    }

    /**
     * 弹出解绑提示框
     */
    private void showUnbindDialog() {
        // The confirming button's text and listener come first, followed by the cancel pair.
        showNamedConfirmDialog(getString("my_unbind_dialog_title"), getString("my_unbind_dialog_msg")
                , getString("my_unbind_dialog_btn_text"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The unbind flow starts before this fragment exits, so the user lands in
                // UnbindActivity rather than back on this page.
                UnbindActivity.start(activity);
                dialog.dismiss();
                exit();
            }
        }, getString("my_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

    }

}
