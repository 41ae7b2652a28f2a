/*
 * Shows a web page in CommonWebFragment. start packs the title, URL and exit flag into the Intent,
 * and readArguments copies them into fields, from the saved state on recreation. createFragment
 * then passes the same three values to the fragment under the same keys. onSaveInstanceState
 * writes them back so a recreated screen rebuilds an identical fragment.
 */
package com.rensavex.core.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rensavex.core.app.AppContext;
import com.rensavex.core.fragment.BaseFragment;
import com.rensavex.core.fragment.CommonWebFragment;

public class CommonWebActivity extends BaseFragmentActivity {

    /**
     * Public keys shared by the Intent, the saved state and the fragment arguments.
     */
    public static final String KEY_TITLE = "title";
    public static final String URL_KEY = "url";
    public static final String SHOW_EXIT_KEY = "show_exit";

    /**
     * 标题
     */
    protected String title;
    /**
     * 网页地址
     */
    protected String url;
    /**
     * 是否要显示关闭按钮
     */
    protected boolean showExit;

    /**
     * 启动界面
     *
     * @param context  上下文
     * @param title    界面标题
     * @param url      网页地址
     * @param showExit 是否显示退出
     */
    public static void start(Context context, String title, String url, boolean showExit) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(URL_KEY, url);
        intent.putExtra(SHOW_EXIT_KEY, showExit);
        AppContext.startActivityByIntent(context, intent);
    }

    /**
     * 启动界面,不显示退出按钮
     *
     * @param context 上下文
     * @param title   界面标题
     * @param url     网页地址
     */
    public static void startWithoutExit(Context context, String title, String url) {
        // Same as start with showExit fixed to false.
        start(context, title, url, false);
    }

    @Override
    protected void initViews() {
        // do nothing
    }

    @Override
    protected void initData() {
        // do nothing
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        // Saved state wins; on first launch a missing exit flag defaults to false and missing
        // strings are null.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(KEY_TITLE);
            url = savedInstanceState.getString(URL_KEY);
            showExit = savedInstanceState.getBoolean(SHOW_EXIT_KEY);
        } else {
            title = getIntent().getStringExtra(KEY_TITLE);
            url = getIntent().getStringExtra(URL_KEY);
            showExit = getIntent().getBooleanExtra(SHOW_EXIT_KEY, false);
        }
    }

    @Override
    protected String getDefaultFragmentTag() {
        return "CommonWebFragment";
    }

    @Override
    protected String getContainerResName() {
        return "my_container";
    }

    @Override
    protected BaseFragment createFragment(String tag) {
        // A fresh Bundle is built from the fields as readArguments left them, so each created
        // fragment gets its own copy of the values.
        Bundle arguments = new Bundle();
        arguments.putString(KEY_TITLE, title);
        arguments.putString(URL_KEY, url);
        arguments.putBoolean(SHOW_EXIT_KEY, showExit);
        CommonWebFragment fragment = new CommonWebFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected String getLayoutResName() {
        return "my_activity_common_web";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The three values are stored before super saves the rest of the state.
        outState.putString(KEY_TITLE, title);
        outState.putString(URL_KEY, url);
        outState.putBoolean(SHOW_EXIT_KEY, showExit);
        super.onSaveInstanceState(outState);
    }

}
