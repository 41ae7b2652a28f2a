package com.rensavex.open;

/**
 * 支付结果监听
 */
public interface MyPayListener {

    /**
     * 支付成功
     */
    void onSuccess();

    /**
     * 支付失败
     */
    void onFail();

    /**
     * 取消支付
     */
    void onCancel();
}
