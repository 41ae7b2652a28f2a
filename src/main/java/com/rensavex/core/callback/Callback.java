/*
 * Single-method callback that receives the result of a finished operation.
 */
package com.rensavex.core.callback;

/**
 * 完成回调
 */
public interface Callback<T> {

    void onResult(T result);
}
