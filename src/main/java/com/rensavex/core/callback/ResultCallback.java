/*
 * Single-method callback that receives the result of a host-side query.
 */
package com.rensavex.core.callback;

/**
 * 宿主侧查询的结果回调
 */
public interface ResultCallback<T> {

    void onResult(T result);
}
