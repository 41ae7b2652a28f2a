/*
 * Confirmation page shown after payment. Its title bar hides the left side and shows a right icon.
 * That icon, the submit button and the back key all reach exit, which reports payment success to
 * SdkCore and closes the screen.
 */
package com.rensavex.core.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.rensavex.common.util.RapidClickGuard;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.manager.SdkCore;
import com.rensavex.core.view.SmallTitleBar;

public class PayFinishActivity extends BaseActivity implements
        View.OnClickListener, SmallTitleBar.SmallTitleBarListener {

    /**
     * 顶部标题栏
     */
    private SmallTitleBar titleBar;

    /**
     * 提交按钮,点击退出本界面
     */
    private Button submitButton;

    /**
     * 启动本界面
     */
    public static void start(Context context) {
        // Starts with a plain Intent carrying no extras.
        AppContext.startActivityByIntent(context, new Intent(context, PayFinishActivity.class));
    }

    private void bindViews() {
        titleBar = findView("my_title_bar");
        titleBar.attach(this, this);
        titleBar.setLeftVisible(false)
                .setCenterText(getString("my_tips"))
                .showRightIv(true);
        submitButton = findView("my_submit_btn");
        submitButton.setOnClickListener(this);
    }

    /**
     * 处理传参
     */
    private void handleArguments(Bundle savedInstanceState) {
    }

    private void initViews() {

    }

    private void exit() {
        // Every exit path, including the back key, reports payment success before the screen
        // closes.
        SdkCore.getInstance().callbackPaySuccess();
        finishIfAlive();
    }

    @Override
    public void onLeftClick() {
        // do nothing
    }

    @Override
    public void onRightClick() {
        exit();
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    public void onClick(View v) {
        // Taps arriving too soon after the previous one are ignored; only the submit button leads
        // to exit.
        if (RapidClickGuard.isRapidClick()) {
            return;
        }
        if (v.equals(submitButton)) {
            exit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before bindViews looks up its views.
        setContentView(getLayoutRes("my_activity_pay_finish"));
        handleArguments(savedInstanceState);
        bindViews();
        initViews();
    }
}
