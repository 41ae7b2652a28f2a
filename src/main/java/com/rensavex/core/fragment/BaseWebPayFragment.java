/*
 * Serves as the base for web payment pages. It takes the page title, target URL, request
 * parameters, HTTP method and two order fields from the fragment arguments, or from saved state
 * after recreation, then loads the page by GET or POST and guards leaving with a confirmation that
 * reports a cancelled payment. The same six keys are written back in onSaveInstanceState so the
 * values survive recreation.
 */
package com.rensavex.core.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;

import com.rensavex.core.manager.PayManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class BaseWebPayFragment extends BaseCommonWebWithTitleBarFragment{
    /**
     * 网页支付完成后跳转的结果地址中包含的标识
     */
    protected static final String JS_CONFIG_COMMOTION_PAY_RESULT = "commotion_pay_result";

    /**
     * Filled in initData; onResult and order are only carried through saved state in this class.
     */
    protected String title;
    protected String url;
    protected String param;
    protected String onResult;
    protected String order;
    protected String method;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Saved state takes precedence over arguments, so restored values match what
        // onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            url = savedInstanceState.getString("url");
            param = savedInstanceState.getString("param");
            onResult = savedInstanceState.getString("onResult");
            order = savedInstanceState.getString("order");
            method = savedInstanceState.getString("method");
        } else {
            title = getArguments().getString("title");
            url = getArguments().getString("url");
            param = getArguments().getString("param");
            onResult = getArguments().getString("onResult");
            order = getArguments().getString("order");
            method = getArguments().getString("method");
        }
    }

    @Override
    public abstract String getPageName();

    @Override
    protected void goBackInWebView() {
        // Back walks the web history first and only asks to leave when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            exit();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    protected void initWebContent() {
        // The method check ignores case, and method must be non-null; GET appends param as the
        // query string, so url "pay" with param "a=1" loads "pay?a=1".
        if (method.toLowerCase().equals("get")) {
            webHelper.loadUrl(url + "?" + param);
        } else {
            // Any other method posts param URL-encoded as one string, so "a=1&b=2" is sent as
            // "a%3D1%26b%3D2"; if encoding fails only the stack trace is printed and nothing is
            // posted.
            try {
                webHelper.postData(url, URLEncoder.encode(param, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void exit() {
        // Overrides the base exit, so goBackInWebView and showExitDialog both land here: the
        // negative button reports cancel to PayManager and closes the activity, while the positive
        // one only closes the dialog and stays on the page.
        showNamedConfirmDialog(getString("my_exit_pay"), getString("my_exit_pay_msg"),
                getString("my_exit_pay_negative"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PayManager.onPayCancel(activity);
                        dialog.dismiss();
                        finishHostActivity();
                    }
                }, getString("my_exit_pay_positive"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("title", title);
        outState.putString("url", url);
        outState.putString("param", param);
        outState.putString("onResult", onResult);
        outState.putString("order", order);
        outState.putString("method", method);
        super.onSaveInstanceState(outState);
    }
}
