/*
 * Shows a web page under a title bar, with the URL and title taken from the "url" and "title"
 * arguments. Leaving either finishes the host activity at once or, when "show_exit" is true, asks
 * for confirmation first.
 */
package com.rensavex.core.fragment;

import android.content.DialogInterface;

/**
 * 通用网页（作为BaseCommonWebWithTitleBarFragment的子类）
 */

public class CommonWebFragment extends BaseCommonWebWithTitleBarFragment {
    public static final String TAG = "CommonWebFragment";

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    protected void initWebContent() {
        webView.loadUrl(getArguments().getString("url"));
    }

    @Override
    protected void exit() {
        // show_exit defaults to false, so arguments without it exit with no dialog.
        if (!getArguments().getBoolean("show_exit", false)) {
            finishHostActivity();
        } else {
            // The first listener only closes the dialog and keeps the page open; the second
            // finishes the host activity.
            showConfirmDialog(getString("my_exit_tip"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishHostActivity();
                        }
                    });
        }
    }

    @Override
    protected String getTitle() {
        return getArguments().getString("title");
    }
}
