package com.rensavex.open;

/**
 * 登录结果监听
 */
public interface MyLoginListener {

    /**
     * 登录成功
     *
     * @param userInfo 用户信息
     */
    void onSuccess(MyUserInfo userInfo);

    /**
     * 登录失败
     *
     * @param result 失败信息
     */
    void onFail(String result);

    /**
     * 取消登录
     */
    void onCancel();

    /**
     * 注销（切换账号）
     */
    void onLogout();
}
