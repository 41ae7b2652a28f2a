/*
 * Delivers the outcome of one asynchronous API request: either a result, or an error code with a
 * message.
 */
package com.rensavex.core.api;

/**
 * 一次 API 请求的异步结果
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    /**
     * @param code 错误码（ErrorMessages.CODE_* 或服务端错误码）
     * @param msg  错误信息，可能为空
     */
    void onError(int code, String msg);
}
