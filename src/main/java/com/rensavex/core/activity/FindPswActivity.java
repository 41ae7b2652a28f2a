/*
 * Hosts the password-recovery pages in my_container. FindPswFragment is the default page, and
 * ResetPswFragment is created when the base class asks for that tag.
 */
package com.rensavex.core.activity;

import android.content.Context;
import android.os.Bundle;

import com.rensavex.core.app.AppContext;
import com.rensavex.core.fragment.BaseFragment;
import com.rensavex.core.fragment.FindPswFragment;
import com.rensavex.core.fragment.ResetPswFragment;

public class FindPswActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        AppContext.startActivityByClass(context, FindPswActivity.class);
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
        return "FindPswFragment";
    }

    @Override
    protected String getContainerResName() {
        return "my_container";
    }

    @Override
    protected BaseFragment createFragment(String tag) {
        // Only the exact tag "ResetPswFragment" gives the reset page; any other tag, including
        // null, yields FindPswFragment.
        if ("ResetPswFragment".equals(tag)) {
            return new ResetPswFragment();
        }
        return new FindPswFragment();
    }

    @Override
    protected String getLayoutResName() {
        return "my_activity_find_psw";
    }

}
