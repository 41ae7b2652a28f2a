/*
 * Hosts the registration flow in a fragment container. It starts on account registration or on
 * phone registration, depending on the account-mode flag of the init data from DataManager. It has
 * no views, data or arguments of its own, and the soft keyboard is hidden before every fragment
 * switch.
 */
package com.rensavex.core.activity;

import android.content.Context;
import android.os.Bundle;

import com.rensavex.core.app.AppContext;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.fragment.AccountRegisterFragment;
import com.rensavex.core.fragment.BaseFragment;
import com.rensavex.core.fragment.PhoneRegisterFragment;

/**
 * 注册界面.
 * 
 */
public class RegisterActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        AppContext.startActivityByClass(context, RegisterActivity.class);
    }

    @Override
    protected String getLayoutResName() {
        return "my_activity_register";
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
    public void switchFragment(BaseFragment fragment, boolean replace, boolean addToBackStack) {
        // Hiding the keyboard first stops one form's open keyboard from staying up over the next
        // page.
        hideKeyboard();
        super.switchFragment(fragment, replace, addToBackStack);
    }

    @Override
    protected String getDefaultFragmentTag() {
        boolean isAccount = DataManager.getInstance().getInitData(this).isAccountMode();
        return isAccount ? "AccountRegisterFragment" : "PhoneRegisterFragment";
    }

    @Override
    protected String getContainerResName() {
        return "my_container";
    }

    @Override
    protected BaseFragment createFragment(String tag) {
        // Any tag other than AccountRegisterFragment builds a PhoneRegisterFragment.
        if ("AccountRegisterFragment".equals(tag)) {
            return new AccountRegisterFragment();
        } else {
            return new PhoneRegisterFragment();
        }
    }
}
