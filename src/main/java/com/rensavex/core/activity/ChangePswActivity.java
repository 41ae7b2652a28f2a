/*
 * Hosts ChangeLoginPswFragment in the my_container view of the my_activity_change_password layout;
 * BaseFragmentActivity builds the page from the tag and resource names returned here. The title
 * bar's left icon and the back key both close the screen through exit, while the right side does
 * nothing.
 */
package com.rensavex.core.activity;

import android.content.Context;
import android.os.Bundle;

import com.rensavex.core.app.AppContext;
import com.rensavex.core.fragment.BaseFragment;
import com.rensavex.core.fragment.ChangeLoginPswFragment;
import com.rensavex.core.view.TitleBar;

public class ChangePswActivity extends BaseFragmentActivity implements TitleBar.TitleBarListener {

    /**
     * 顶部标题栏
     */
    private TitleBar titleBar;

    /**
     * 启动本界面
     */
    public static void start(Context context) {
        AppContext.startActivityByClass(context, ChangePswActivity.class);
    }

    private void exit() {
        finishIfAlive();
    }

    @Override
    protected void initViews() {
        titleBar = findView("my_title_bar");
        titleBar.attach(this, this);
        titleBar.setLeftIvVisible(true)
                .setLeftText(getString("my_change_login_psw"))
                .setRightIvVisible(false);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {

    }

    @Override
    protected String getDefaultFragmentTag() {
        return "ChangeLoginPswFragment";
    }

    @Override
    protected String getContainerResName() {
        return "my_container";
    }

    @Override
    protected BaseFragment createFragment(String tag) {
        // The tag is ignored, so every request yields a new ChangeLoginPswFragment.
        return new ChangeLoginPswFragment();
    }

    @Override
    public void onLeftClick() {
        exit();
    }

    @Override
    public void onRightClick() {
    }

    @Override
    protected String getLayoutResName() {
        return "my_activity_change_password";
    }

    @Override
    public void onBackPressed() {
        exit();
    }

}
