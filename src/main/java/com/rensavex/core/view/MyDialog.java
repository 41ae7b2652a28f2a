/*
 * Alert dialog with an optional title, a message and up to two buttons, built from layout and
 * style resources found by name. Every static helper ends in showWithTitleAndTwoButtons or
 * showWithTitleAndButton, which fill a private Builder and show the dialog it builds. Every helper
 * passes cancelable false. A button click calls the given listener with the dialog and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE and does not dismiss the dialog itself.
 */
package com.rensavex.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.StringUtil;

public class MyDialog extends Dialog {

    public MyDialog(Context context) {
        super(context);
    }

    public MyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected MyDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    //    有标题有两个按钮
    public static void showWithTitleAndTwoButtons(Context context, String title, CharSequence message, String left, OnClickListener leftListener, String right, OnClickListener rightListener) {
        // The context must be an Activity, or the cast throws ClassCastException. For a finishing
        // Activity nothing is shown and no listener is ever called.
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return;
        }

        Builder builder = new Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        // Left is the negative button and right the positive one.
        builder.setNegativeButton(left, leftListener);
        builder.setPositiveButton(right, rightListener);
        builder.build().show();
    }

    //    有标题有一个按钮
    public static void showWithTitleAndButton(Context context, String title, CharSequence message, String button, OnClickListener listener) {
        // Unlike the two-button path, this one neither casts the context nor checks whether an
        // Activity is finishing.
        Builder builder = new Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(button, listener);
        builder.build().show();
    }

    //    没有标题有两个按钮
    public static void showWithTwoButtons(Context context, CharSequence message, String left, OnClickListener leftListener, String right, OnClickListener rightListener) {
        MyDialog.showWithTitleAndTwoButtons(context, null, message, left, leftListener, right, rightListener);
    }

    //    有两个按钮，左边默认为取消，右边默认为确定
    public static void showWithCancelAndSure(Context context, CharSequence message, OnClickListener cancelListener, OnClickListener sureListener) {
        // The labels come from the my_cancel and my_sure strings, and cancel is the left, negative
        // button.
        MyDialog.showWithTitleAndTwoButtons(context, null, message
                , ResourceUtil.getString(context, "my_cancel"), cancelListener, ResourceUtil.getString(context, "my_sure"), sureListener);
    }

    //    没有标题有一个按钮
    public static void showWithButton(Context context, CharSequence message, String button, OnClickListener listener) {
        MyDialog.showWithTitleAndButton(context, null, message, button, listener);
    }

    /**
     * Unset fields stay null or false, and build hides any element whose text is empty.
     */
    private static class Builder {
        private Context context;
        private String title;
        private CharSequence message;
        private String positiveText, negativeText;
        private OnClickListener positiveListener, negativeListener;
        private boolean cancelable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(String positiveText, OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeText, OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public MyDialog build() {
            // Each build inflates a new dialog and layout, so every call gives an independent
            // dialog.
            final MyDialog dialog = new MyDialog(context, ResourceUtil.getStyleId(context, "my_style_dialog"));
            View layout = ResourceUtil.inflateLayout(context, "my_dialog", null);
            dialog.setContentView(layout);

            TextView tvContent = ResourceUtil.findView(layout, "my_content_tv");
            TextView tvTitle = ResourceUtil.findView(layout, "my_title_tv");
            // A null or empty title shows the my_tips string, so the title row is never blank.
            tvTitle.setText(StringUtil.isEmpty(this.title) ? ResourceUtil.getString(context, "my_tips") : this.title);
            TextView btnNegative = ResourceUtil.findView(layout, "my_left_btn");
            TextView btnPositive = ResourceUtil.findView(layout, "my_right_btn");

            // 确定按钮
            if (!StringUtil.isEmpty(positiveText)) {
                // Without a listener the button still shows, but clicking it does nothing, not
                // even dismiss.
                btnPositive.setText(positiveText);
                if (null != positiveListener) {
                    btnPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                // An empty label hides the button. With both labels empty and cancelable false,
                // the user has no way to close the dialog.
                btnPositive.setVisibility(View.GONE);
            }

            // 取消按钮
            if (!StringUtil.isEmpty(negativeText)) {
                btnNegative.setText(negativeText);
                if (null != negativeListener) {
                    btnNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                btnNegative.setVisibility(View.GONE);
            }

            // 显示内容
            if (!StringUtil.isEmpty(message)) {
                // An empty message leaves the text defined in the layout. ScrollingMovementMethod
                // lets text taller than the view scroll by touch.
                tvContent.setText(message);
                tvContent.setMovementMethod(new ScrollingMovementMethod());
            }
            // An outside touch never closes the dialog. Back closes it only when the builder's
            // cancelable is true.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(this.cancelable);

            return dialog;
        }
    }
}
