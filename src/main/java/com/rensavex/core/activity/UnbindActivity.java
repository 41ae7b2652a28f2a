/*
 * Hosts the unbind flow in a fragment container that opens on UnBindFragment and shows
 * UnbindSuccessFragment when that tag is requested. It has no views, data or arguments of its own.
 */
package com.rensavex.core.activity;

import android.content.Context;
import android.os.Bundle;

import com.rensavex.core.app.AppContext;
import com.rensavex.core.fragment.BaseFragment;
import com.rensavex.core.fragment.UnBindFragment;
import com.rensavex.core.fragment.UnbindSuccessFragment;

public class UnbindActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        AppContext.startActivityByClass(context, UnbindActivity.class);
    }

    @Override
    protected String getLayoutResName() {
        return "my_activity_unbind";
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {

    }

    @Override
    protected String getDefaultFragmentTag() {
        return "UnBindFragment";
    }

    @Override
    protected String getContainerResName() {
        return "my_container";
    }

    @Override
    protected BaseFragment createFragment(String tag) {
        // Any tag other than UnbindSuccessFragment, including the default, builds an
        // UnBindFragment.
        if ("UnbindSuccessFragment".equals(tag)) {
            return new UnbindSuccessFragment();
        } else {
            return new UnBindFragment();
        }
    }
}
