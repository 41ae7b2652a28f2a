/*
 * Hosts HelpFragment in the my_container view of my_activity_help, created by the base class from
 * the "HelpFragment" tag.
 */
package com.rensavex.core.activity;

import android.content.Context;
import android.os.Bundle;

import com.rensavex.core.app.AppContext;
import com.rensavex.core.fragment.BaseFragment;
import com.rensavex.core.fragment.HelpFragment;

public class HelpActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        AppContext.startActivityByClass(context, HelpActivity.class);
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
        // do nothing
    }

    @Override
    protected String getDefaultFragmentTag() {
        return "HelpFragment";
    }

    @Override
    protected String getContainerResName() {
        return "my_container";
    }

    @Override
    protected BaseFragment createFragment(String tag) {
        // Any tag yields a new HelpFragment.
        return new HelpFragment();
    }

    @Override
    protected String getLayoutResName() {
        return "my_activity_help";
    }

}
