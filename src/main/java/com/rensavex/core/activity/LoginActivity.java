/*
 * Hosts the login pages in my_container. AccountLoginFragment is the default, and
 * PhoneLoginFragment is created when the base class asks for that tag.
 */
package com.rensavex.core.activity;

import android.content.Context;
import android.os.Bundle;

import com.rensavex.core.app.AppContext;
import com.rensavex.core.fragment.AccountLoginFragment;
import com.rensavex.core.fragment.BaseFragment;
import com.rensavex.core.fragment.PhoneLoginFragment;

public class LoginActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        AppContext.startActivityByClass(context, LoginActivity.class);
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
        return "AccountLoginFragment";
    }

    @Override
    protected String getContainerResName() {
        return "my_container";
    }

    @Override
    protected BaseFragment createFragment(String tag) {
        // Only the exact tag "PhoneLoginFragment" gives phone login; every other tag falls back to
        // AccountLoginFragment.
        if ("PhoneLoginFragment".equals(tag)) {
            return new PhoneLoginFragment();
        }
        return new AccountLoginFragment();
    }

    @Override
    protected String getLayoutResName() {
        return "my_activity_login";
    }

}
