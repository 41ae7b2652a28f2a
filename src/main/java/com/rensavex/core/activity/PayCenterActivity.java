/*
 * Payment screen built on BasePayActivity. start passes the price, server id, description and
 * order through the Intent under literal keys. initData runs the base setup first, then stops with
 * an error message when the price is not positive. The page is shown through refreshPayList's
 * switchFragment instead of a default tag, which is null here.
 */
package com.rensavex.core.activity;

import android.content.Context;
import android.content.Intent;

import com.rensavex.core.app.AppContext;
import com.rensavex.core.fragment.BaseFragment;
import com.rensavex.core.fragment.PayCenterFragment;

public class PayCenterActivity extends BasePayActivity {

    public static void start(Context context, int price, String serverId,
                             String desc, String order) {
        Intent intent = new Intent(context, PayCenterActivity.class);
        intent.putExtra("price", price);
        intent.putExtra("serverId", serverId);
        intent.putExtra("desc", desc);
        intent.putExtra("order", order);
        AppContext.startActivityByIntent(context, intent);
    }

    @Override
    protected void initData() {
        super.initData();
        // For example, a price of 0 or -5 shows my_price_error and exits.
        if (price <= 0) {
            showMessageAndExit(getString("my_price_error"));
        }
    }

    @Override
    protected String getDefaultFragmentTag() {
        return null;
    }

    @Override
    protected String getTitleText() {
        return getString("my_pay_center");
    }

    @Override
    protected void refreshPayList() {
        switchFragment(getFragment("PayCenterFragment"), false, false);
    }

    @Override
    protected BaseFragment createFragment(String tag) {
        // Any tag yields a new PayCenterFragment.
        return new PayCenterFragment();
    }
}
