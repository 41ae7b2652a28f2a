/*
 * Fills in what a Robolectric WebView leaves out, so tests can see the page an SDK screen loads
 * and drive its script bridge. PostingWebView is installed as the WebView's shadow and records
 * postUrl calls. page() reads that record, or the last loaded URL, and hands it to fetch(), which
 * requests it over HttpURLConnection and returns the status and body as one string. postedUrl()
 * and posts() need the same shadow to be configured. js() looks up the registered bridge object
 * and calls it on another thread, waiting for the result.
 */
package com.rensavex.core.webview;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A Robolectric WebView fetches no page and runs no script. Tests fetch the page that the SDK's
 * WebView asked for from the backend stand-in (through the JVM's proxy settings, as the WebView
 * would), and call the JS bridge as a page's script would: on a thread of its own.
 */
public final class WebPages {

    private WebPages() {
    }

    /** Records postUrl, which Robolectric's WebView drops. Use with @Config(shadows = ...). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Last posted URL and body; each postUrl overwrites both, so only the latest post is kept.
         */
        String postedUrl;
        byte[] postedData;
        /**
         * Counts every postUrl call, so a test can tell one post from a repeated one.
         */
        int posts;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            posts++;
            postedUrl = url;
            postedData = postData;
        }
    }

    /** The page the WebView asked for last, fetched from the stand-in: a POST if it posted one. */
    public static String page(WebView webView) {
        Object shadow = Shadow.extract(webView);
        // A recorded post wins over any loaded URL: once a post is recorded, page() fetches it
        // with its body, even if a loadUrl came later.
        if (shadow instanceof PostingWebView && ((PostingWebView) shadow).postedUrl != null) {
            return fetch(((PostingWebView) shadow).postedUrl, ((PostingWebView) shadow).postedData);
        }
        // Without a post, the last loaded URL is fetched as a GET; the null body keeps fetch from
        // opening an output stream.
        return fetch(shadowOf(webView).getLastLoadedUrl(), null);
    }

    /** The URL the WebView posted to, or null. */
    public static String postedUrl(WebView webView) {
        // Casts the shadow, so a test without PostingWebView in its shadows fails here with
        // ClassCastException; the same holds for posts().
        return ((PostingWebView) Shadow.extract(webView)).postedUrl;
    }

    /** How many times the WebView posted. */
    public static int posts(WebView webView) {
        return ((PostingWebView) Shadow.extract(webView)).posts;
    }

    /** Fetches a page, following redirects as a WebView does; a body makes it a POST. */
    public static String fetch(String url, byte[] body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            // A 3xx with a Location is followed by a new GET without the body, and the recursion
            // returns the final page. A 3xx without Location falls through, and its own body is
            // read.
            if (status / 100 == 3 && location != null) {
                return fetch(location, null);
            }
            // Statuses of 400 and up carry their body on the error stream, not the input stream.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                // Example: a 200 with the body <p>ok</p> returns "200 <p>ok</p>", so a test can
                // check status and body in one string.
                return status + " " + out.toString(StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Calls window.SdkItemClickListener.JS2And(command, params) as the page's script would. */
    public static String js(WebView webView, String command, String params) {
        CommonWebViewClient bridge = (CommonWebViewClient) shadowOf(webView)
                .getJavascriptInterface(JsBridge.sdkItemClickListenerName);
        // A one-slot array the lambda can write to; it ends up holding either the bridge's return
        // value or what it threw.
        Object[] result = new Object[1];
        Thread javaBridge = new Thread(() -> {
            try {
                result[0] = bridge.JS2And(command, params);
            } catch (Throwable t) {
                result[0] = t;
            }
        }, "JavaBridge");
        javaBridge.start();
        try {
            // Waits up to 10 s. If the call has not finished by then, result[0] is still null and
            // null is returned.
            javaBridge.join(10000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (result[0] instanceof Throwable) {
            // A throw inside the bridge is rethrown on the test thread as an AssertionError with
            // the cause attached.
            throw new AssertionError("JS2And threw", (Throwable) result[0]);
        }
        return (String) result[0];
    }
}
