/*
 * Web payment page whose only added behaviour is catching the return url. A navigation starting
 * with the inherited onResult prefix is reported as paid and closes the host activity, and any
 * other url goes to the base class.
 */
package com.rensavex.core.fragment;

import android.webkit.WebView;

import com.rensavex.common.util.StringUtil;
import com.rensavex.core.manager.PayManager;

public class TenPayFragment extends BaseWebPayFragment {
    public static final String TAG = "TenPayFragment";

    public String getPageName() {
        return TAG;
    }

    protected String getTitle() {
        return getString("my_title_tenpay");
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        // An empty onResult disables the match, so every url then falls through to the base
        // handling.
        if (!StringUtil.isEmpty(this.onResult) && url.startsWith(this.onResult)) {
            PayManager.onPaySuccess(this.activity);
            finishHostActivity();
            return true;
        }
        return super.shouldOverrideUrl(view, url);
    }
}
