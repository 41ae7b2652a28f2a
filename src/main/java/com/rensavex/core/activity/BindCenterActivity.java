/*
 * Hosts the bind center and shows BoundCenterFragment when the stored user has a bound phone, or
 * BindCenterFragment otherwise. The choice is made on creation as the default tag and again on
 * every onResume, so the page follows the binding state when the user returns to it.
 */
package com.rensavex.core.activity;

import android.content.Context;
import android.os.Bundle;

import com.rensavex.core.app.AppContext;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.fragment.BaseFragment;
import com.rensavex.core.fragment.BindCenterFragment;
import com.rensavex.core.fragment.BoundCenterFragment;

public class BindCenterActivity extends BaseFragmentActivity {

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
        return getInitialFragmentTag();
    }

    @Override
    protected String getContainerResName() {
        return "my_container";
    }

    @Override
    protected BaseFragment createFragment(String pageName) {
        // Any name other than "BoundCenterFragment" produces a BindCenterFragment.
        if (pageName.equals("BoundCenterFragment")) {
            return new BoundCenterFragment();
        } else {
            return new BindCenterFragment();
        }
    }

    @Override
    protected String getLayoutResName() {
        return "my_activity_bind_center";
    }

    @Override
    protected void onResume() {
        // After super clears the saved-state flag, the fragment for the current binding state is
        // shown without a back stack entry.
        super.onResume();
        // 根据用户绑定的信息显示绑定中心还是已绑定中心
        switchFragment(getFragment(getInitialFragmentTag()), false, false);
    }

    /**
     * 获取绑定中心初始显示的fragment页面
     *
     * @return  fragment名字
     */
    private String getInitialFragmentTag() {
        // Reads the user data on every call, so the tag reflects the latest binding state.
        UserData userData = DataManager.getInstance().getUserData(this);
        return userData.isBoundPhone() ? "BoundCenterFragment" : "BindCenterFragment";
    }

    //---------------------- 静态方法 ------------------------

    public static void start(Context context) {
        AppContext.startActivityByClass(context, BindCenterActivity.class);
    }
}
