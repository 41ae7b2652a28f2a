package com.rensavex.core.fragment;

/**
 * 承载多个 BaseFragment 的 Activity 实现此接口，
 * Fragment 通过它按页面名称查找其它 Fragment 并切换显示
 */
public interface FragmentHost {

    /**
     * @param pageName 页面名称
     * @return 对应的 Fragment，页面名称为空时返回 null
     */
    BaseFragment getFragment(String pageName);

    /**
     * 切换到指定的 Fragment
     *
     * @param fragment 要显示的 Fragment
     */
    void switchFragment(BaseFragment fragment, boolean replace, boolean addToBackStack);
}
