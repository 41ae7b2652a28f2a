package com.rensavex.open;

/**
 * 初始化结果监听
 */
public interface MyInitListener {

    /**
     * 初始化成功
     */
    void onSuccess();

    /**
     * 初始化失败
     *
     * @param result 失败信息
     */
    void onFail(String result);
}
