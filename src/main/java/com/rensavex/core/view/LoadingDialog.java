/*
 * Loading dialog for an Activity. Builder.create applies a loading style and layout found by
 * resource name and turns off dismissal by outside touch and by back, so only an explicit dismiss
 * closes it.
 */
package com.rensavex.core.view;

import android.app.Activity;
import android.app.Dialog;

import com.rensavex.common.util.ResourceUtil;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity context) {
        super(context);
    }

    public LoadingDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    protected LoadingDialog(Activity context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {
        private Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setMessage(String message) {
            return this;
        }

        public LoadingDialog create() {
            // The style and layout are looked up by name at runtime, so resources with these exact
            // names must exist.
            LoadingDialog dialog = new LoadingDialog(activity, ResourceUtil.getStyleId(activity, "my_style_loading"));
            dialog.setContentView(ResourceUtil.inflateLayout(activity, "my_loading_dialog", null));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
