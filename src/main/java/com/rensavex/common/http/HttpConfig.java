/*
 * An immutable pair of address and body; the fields are package-private, so HttpUtil reads them
 * directly.
 */
package com.rensavex.common.http;

/**
 * One POST request for HttpUtil.post: the address and the body text.
 */
public class HttpConfig {

    final String url;
    final String body;

    public HttpConfig(String url, String body) {
        this.url = url;
        this.body = body;
    }
}
