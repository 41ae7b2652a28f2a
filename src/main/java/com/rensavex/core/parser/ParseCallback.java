/*
 * Receives either a parsed result, or an error code and message, from a parser.
 */
package com.rensavex.core.parser;

/**
 * 解析结果回调
 */
public interface ParseCallback<T> {

    void onParsed(T result);

    void onError(int code, String msg);
}
