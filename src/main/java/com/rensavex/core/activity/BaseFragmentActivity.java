/*
 * Base for pages that host several fragments in one container and show one at a time. onCreate
 * sets the layout named by the subclass, then calls readArguments, initViews, initFragment and
 * initData in that order. initFragment shows the fragment restored from saved state, or the
 * default one. Fragments come from getFragment, which caches them by page name and falls back
 * first to the FragmentManager and then to createFragment. Switching is refused between
 * onSaveInstanceState and the next onResume, and the back key goes to the current fragment first.
 */
package com.rensavex.core.activity;

import android.app.FragmentManager;
import android.os.Bundle;

import com.rensavex.common.util.StringUtil;
import com.rensavex.core.fragment.BackHandler;
import com.rensavex.core.fragment.BaseFragment;
import com.rensavex.core.fragment.FragmentHost;
import com.rensavex.core.fragment.FragmentNavigator;

import java.util.LinkedHashMap;

/**
 * 承载多个Fragment的Activity基类
 * 返回键优先交由当前Fragment处理
 *
 */
public abstract class BaseFragmentActivity extends BaseActivity
            implements BackHandler, FragmentHost {
    /**
     * Bundle key for the current fragment's page name, which initFragment uses to find that
     * fragment again after recreation.
     */
    private static final String CURRENT_FRAGMENT_KEY = "current_fragment";

    /**
     * 当前的fragment
     */
    protected BaseFragment currentFragment;
    /**
     * 一个activity含有多个fragment
     * 仅一个fragment展示 切换fragment使用此类
     */
    protected FragmentNavigator fragmentSwitcher;

    /**
     * 缓存已添加的Fragment
     */
    protected LinkedHashMap<String, BaseFragment> fragmentCache;

    /**
     * 保存状态的时候，禁止切Fragment，因为此时已经保存完了状态
     */
    private boolean stateSaved;

    /**
     * 初始化各个控件View
     */
    protected abstract void initViews();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 读取activity参数
     *
     * @param savedInstanceState 若不为null，则参数从这里读取
     */
    protected abstract void readArguments(Bundle savedInstanceState);

    /**
     * 获取默认显示的fragment标签
     *
     * @return  fragment标签
     */
    protected abstract String getDefaultFragmentTag();

    /**
     * 获取fragment放置的容器的id名称
     *
     * @return 放置fragment的容器
     */
    protected abstract String getContainerResName();

    /**
     * 新建一个缓存的 Fragment，用于创建新的缓存
     *
     * @param tag Fragment标签
     * @return 创建的Fragment
     */
    protected abstract BaseFragment createFragment(String tag);

    /**
     * 获取activity的布局文件
     *
     * @return  布局文件名
     */
    protected abstract String getLayoutResName();

    @Override
    public void setCurrentFragment(BaseFragment baseFragment) {
        // Fragments report themselves here through FragmentHost; onBackPressed and
        // onSaveInstanceState read this value.
        currentFragment = baseFragment;
    }

    /**
     * 触发Fragment切换
     *
     * @param fragment 需要切换的页面
     */
    @Override
    public void switchFragment(BaseFragment fragment, boolean replace, boolean addToBackStack) {
        // Once state is saved, committing a fragment transaction can throw, so switches are
        // dropped until onResume clears the flag.
        if (stateSaved) {
            return;
        }
        // The container id is looked up by resource name on each switch, and the fragment's page
        // name is passed along with it.
        fragmentSwitcher.showFragment(fragment, getIdRes(getContainerResName()), fragment.getPageName(), replace, addToBackStack);
    }

    /**
     * 调用父类的onBackPressed
     */
    protected void callSuperOnBackPressed() {
        super.onBackPressed();
    }

    /**
     * 返回键优先交由当前Fragment处理
     */
    @Override
    public void onBackPressed() {
        // Requires currentFragment to be set; the fragment decides through isBackHandled whether
        // it takes the key.
        if (currentFragment.isBackHandled()) {
            currentFragment.onBackPressed();
        } else {
            callSuperOnBackPressed();
        }
    }

    /**
     * @see FragmentHost#getFragment(String)
     *
     */
    @Override
    public BaseFragment getFragment(String pageName) {
        // Created on first use, so the cache exists even when this runs before initFragment.
        if (fragmentCache == null) {
            fragmentCache = new LinkedHashMap<>();
        }

        if (StringUtil.isEmpty(pageName)) {
            // 页面名为空，直接返回null
            return null;
        }
        // Lookup order is the cache, then a fragment the FragmentManager already holds under that
        // tag (such as one restored after rotation), then a new one from createFragment.
        if (fragmentCache.get(pageName) == null) {
            FragmentManager fragmentManager = getFragmentManager();
            BaseFragment cache = (BaseFragment) fragmentManager.findFragmentByTag(pageName);
            if (cache == null) {
                cache = createFragment(pageName);
            }
            fragmentCache.put(pageName, cache);
        }
        return fragmentCache.get(pageName);
    }

    /**
     * 初始化fragmentManager
     *
     * @param savedInstanceState 启动参数
     */
    protected void initFragment(Bundle savedInstanceState) {
        fragmentSwitcher = new FragmentNavigator(this);
        BaseFragment defaultFragment;
        if (savedInstanceState != null) {
            // currentFragment is restored here only when the FragmentManager still has a fragment
            // with the saved name; otherwise the default tag is used.
            String current = savedInstanceState.getString(CURRENT_FRAGMENT_KEY);
            FragmentManager fragmentManager = getFragmentManager();
            currentFragment = (BaseFragment) fragmentManager.findFragmentByTag(current);
            if (currentFragment == null) {
                defaultFragment = getFragment(getDefaultFragmentTag());
            } else {
                defaultFragment = currentFragment;
            }
        } else {
            defaultFragment = getFragment(getDefaultFragmentTag());
        }

        // A null fragment, for example from an empty default tag, leaves the container empty.
        if (defaultFragment == null) {
            return;
        }

        // The first fragment is added rather than replacing anything, and it is pushed onto the
        // back stack.
        switchFragment(defaultFragment, false, true);
    }

    //---------------------- 生命周期 ------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes(getLayoutResName()));
        readArguments(savedInstanceState);
        initViews();
        initFragment(savedInstanceState);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on resume so switchFragment works again.
        this.stateSaved = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the page name, then sets the flag before super saves the fragments.
        if (currentFragment != null) {
            outState.putString(CURRENT_FRAGMENT_KEY, currentFragment.getPageName());
        }
        this.stateSaved = true;
        super.onSaveInstanceState(outState);
    }
}
