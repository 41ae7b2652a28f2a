package com.rensavex.core.fragment;

/**
 * 承载 BaseFragment 的 Activity 实现此接口，
 * Fragment 显示时登记为当前 Fragment，返回键先交由它处理
 */
public interface BackHandler {

    /**
     * @param fragment 当前显示的 Fragment
     */
    void setCurrentFragment(BaseFragment fragment);
}
