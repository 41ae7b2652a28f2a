/*
 * Two blocking helpers built on HttpURLConnection. post sends text and returns the whole response
 * body as a string, and getContentLength asks for a resource's size with a HEAD request. post
 * reports failure by throwing IOException, while getContentLength logs the problem and returns -1.
 * Both use the same 15 s connect and 60 s read timeouts and disconnect when they finish.
 */
package com.rensavex.common.http;

import com.rensavex.common.util.IoUtils;
import com.rensavex.common.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking HTTP calls over HttpURLConnection; call them off the main thread. The JVM's proxy
 * settings (http.proxyHost / http.proxyPort) apply to them.
 */
public class HttpUtil {

    private static final String TAG = LogUtil.prefixTag("HttpUtil");
    private static final int CONNECT_TIMEOUT_MS = 15 * 1000;
    private static final int READ_TIMEOUT_MS = 60 * 1000;

    /**
     * POSTs config's body as UTF-8 text to its url.
     *
     * @return the response body
     * @throws IOException when the server cannot be reached or answers other than 200
     */
    public static String post(HttpConfig config) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(config.url).openConnection();
        InputStream in = null;
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            // A null body is sent as an empty one. Fixed-length mode sends a Content-Length equal
            // to the UTF-8 byte count, for example 6 for "中文".
            byte[] body = (config.body == null ? "" : config.body).getBytes(StandardCharsets.UTF_8);
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                // The body must be fully written and the stream closed before getResponseCode,
                // which completes the request and waits for the reply.
                IoUtils.closeAll(out);
            }
            int code = conn.getResponseCode();
            // Any other status, including other 2xx codes such as 204, becomes an IOException, and
            // the error body is not read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + config.url);
            }
            in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            // The bytes are collected first and decoded once, so a multi-byte UTF-8 character
            // split across two 4096-byte reads is not broken.
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            IoUtils.closeAll(in);
            // This finally block runs on every exit, including the throw for a status other than
            // 200, so the connection is always released.
            conn.disconnect();
        }
    }

    /**
     * The Content-Length of url from a HEAD request; -1 when it is unknown or the request fails.
     */
    public static long getContentLength(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod("HEAD");
            int code = conn.getResponseCode();
            // Any status other than 200 is logged with its code and treated as an unknown size.
            if (code != HttpURLConnection.HTTP_OK) {
                LogUtil.warnFormat(TAG, "getContentLength: HTTP %d from %s", code, url);
                return -1;
            }
            // getContentLengthLong needs API 24, so the header is parsed here.
            String length = conn.getHeaderField("Content-Length");
            // A header of " 1024 " gives 1024; a value that is not a number throws
            // NumberFormatException, which the catch below turns into -1.
            return length == null ? -1 : Long.parseLong(length.trim());
        } catch (IOException | NumberFormatException e) {
            LogUtil.warnWithThrowable(TAG, "getContentLength: " + url, e);
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
