/*
 * Collects a name and an ID number and submits them through VerifyManager for real-name
 * verification. The submit button stays disabled until both fields are non-empty. A successful
 * submit or a skip notifies the verify callback unless the page was opened from the personal
 * center. fromWhere decides which SdkCore cancel callback, if any, a back press sends, and canSkip
 * decides whether the title bar offers the skip action.
 */
package com.rensavex.core.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rensavex.common.util.RapidClickGuard;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.manager.SdkCore;
import com.rensavex.core.manager.VerifyManager;
import com.rensavex.core.view.SmallTitleBar;

/**
 * 实名认证页面。
 */
public class VerifyIdActivity extends BaseActivity
    implements
        TextWatcher,
        View.OnClickListener,
        SmallTitleBar.SmallTitleBarListener {

    /**
     * Sources passed as fromWhere. FROM_LOGIN is 0, which is also the default when the extra or
     * the saved value is missing.
     */
    public static final int FROM_LOGIN = 0;
    public static final String KEY_CAN_SKIP = "can_skip";
    public static final String KEY_FROM_WHERE = "from_where";
    public static final int FROM_MY_CENTER = 1;
    public static final int FROM_PAY = 2;

    /**
     * 顶部标题栏。
     */
    private SmallTitleBar titleBar;
    /**
     * 姓名输入框
     */
    private EditText nameEt;
    /**
     * 身份证号输入框
     */
    private EditText idEt;
    /**
     * 提交按钮
     */
    private Button submitBtn;

    /**
     * 是否能够跳过。
     */
    private boolean canSkip;

    /**
     * One of the FROM_ values; finishWithSuccess and onBackPressed both depend on it.
     */
    private int fromWhere;


    /**
     * 初始化页面view控件
     */
    private void initViews() {
        titleBar = findView("my_title_bar");
        titleBar.attach(this, this);

        // The left icon is hidden and the left text serves as the title, which matches onLeftClick
        // doing nothing.
        titleBar.setLeftIvVisible(false)
                .setLeftText(getString("my_center_account_verify"))
                .setRightText(getString("my_skip"));

        nameEt = findView("my_name_et");
        // Both fields feed onTextChanged, which re-evaluates the submit button on every edit.
        nameEt.addTextChangedListener(this);

        idEt = findView("my_id_et");
        idEt.addTextChangedListener(this);

        submitBtn = findView("my_submit_btn");
        submitBtn.setOnClickListener(this);
    }

    /**
     * 初始化标题栏。
     */
    private void initTitleBar() {
        // Must run after initViews, since it uses titleBar. It also sets the initial button state,
        // which is disabled while either field is empty.
        if (canSkip) {
            titleBar.showRightTv(true);
        } else {
            titleBar.hideRightViews();
        }

        updateSubmitState();
    }

    /**
     * 启动当前页面。
     * @param context       上下文环境
     * @param fromWhere     进入当前页面的来源
     * @param canSkip       能否跳过
     */
    public static void start(Context context, int fromWhere, boolean canSkip) {
        Intent i = new Intent(context, VerifyIdActivity.class);
        i.putExtra(KEY_FROM_WHERE, fromWhere);
        i.putExtra(KEY_CAN_SKIP, canSkip);
        AppContext.startActivityByIntent(context, i);
    }

    /**
     * 读取页面状态变量。
     */
    private void restoreState(Bundle savedInstanceState) {
        // Saved state takes priority over the intent; missing values mean no skip and FROM_LOGIN.
        if (savedInstanceState != null) {
            canSkip = savedInstanceState.getBoolean(KEY_CAN_SKIP, false);
            fromWhere = savedInstanceState.getInt(KEY_FROM_WHERE, 0);
        } else {
            canSkip = (getIntent() != null) && getIntent().getBooleanExtra(KEY_CAN_SKIP, false);
            fromWhere = (getIntent() != null) ? getIntent().getIntExtra(KEY_FROM_WHERE, 0) : 0;
        }
    }

    /**
     * 更新提交按钮的显示状态 UI
     */
    private void updateSubmitState() {
        // Does nothing until all three views are bound. checkInput runs without tips here, so
        // typing never opens popups.
        if (nameEt != null && idEt != null && submitBtn != null) {
            if (!checkInput(false)) {
                setButtonEnabled(submitBtn, false);
            } else {
                setButtonEnabled(submitBtn, true);
            }
        }
    }

    /** 提交按钮点击。 */
    private void onSubmit() {
        verifyId();
    }


    /**
     * 提交验证信息。
     */
    private void verifyId() {
        // Validates again with tips, name first and then ID, so only the first empty field gets a
        // popup.
        if (!checkInput(true)) {
            return;
        }

        // Both values are trimmed before sending, although the emptiness check ran on the
        // untrimmed text.
        final String name = nameEt.getText().toString().trim();
        final String id = idEt.getText().toString().trim();

        showLoading();
        VerifyManager.submitIdVerify(this, name, id,
                new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        // The loading view is dismissed on both outcomes. On error, the message
                        // from the callback is shown and the page stays open for another try.
                        dismissLoading();
                        showToast(getString("my_verify_success"));
                        finishWithSuccess();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        dismissLoading();
                        showMessage(errorMsg);
                    }
                });
    }

    /**
     * 验证成功后通知回调（个人中心入口除外），并结束页面。
     */
    private void finishWithSuccess() {
        // An entry from the personal center closes without notifying; login, pay and any other
        // source trigger notifyVerifyCallback.
        if (fromWhere != FROM_MY_CENTER) {
            VerifyManager.getInstance().notifyVerifyCallback();
        }

        exit();
    }

    /**
     * 退出当前页面
     */
    private void exit() {
        finishIfAlive();
    }


    /**
     * 检查用户输入的姓名、身份证号是否为空。
     */
    private boolean checkInput(boolean showTip) {
        if (StringUtil.isEmpty(nameEt.getText().toString())) {
            if (showTip) {
                showPopup(nameEt,
                        getString("my_input_error_name_empty"));
            }
            return false;
        }

        if (StringUtil.isEmpty(idEt.getText().toString())) {
            if (showTip) {
                showPopup(idEt, getString("my_input_error_id_empty"));
            }
            return false;
        }

        return true;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateSubmitState();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // do nothing
    }

    @Override
    public void onLeftClick() {
        // do nothing
    }

    @Override
    public void onRightClick() {
        // Skipping goes through finishWithSuccess, so the verify callback is notified just as
        // after a successful verification, except for the personal center entry.
        finishWithSuccess();
    }

    @Override
    public void onBackPressed() {
        // Back never calls super. Login and pay sources send their cancel callback before closing,
        // the personal center simply closes, and any other value ignores the press.
        switch (fromWhere) {
            case FROM_LOGIN:
                SdkCore.getInstance().callbackLoginCancel();
                exit();
                break;
            case FROM_MY_CENTER:
                exit();
                break;
            case FROM_PAY:
                SdkCore.getInstance().callbackPayCancel();
                exit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // 屏蔽多次快速点击事件
        if (RapidClickGuard.isRapidClick()) {
            return;
        }

        // Taps pass the rapid-click guard first; only the submit button is handled.
        if (v.equals(submitBtn)) {
            onSubmit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutRes("my_activity_verify_id"));

        // restoreState must run before initTitleBar, which reads canSkip.
        restoreState(savedInstanceState);
        initViews();
        initTitleBar();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the two keys restoreState reads back.
        outState.putBoolean(KEY_CAN_SKIP, canSkip);
        outState.putInt(KEY_FROM_WHERE, fromWhere);

        super.onSaveInstanceState(outState);
    }
}
