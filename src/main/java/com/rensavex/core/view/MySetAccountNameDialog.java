/*
 * Asks for an account name and reports the result through OnAccountNameListener: the left button
 * reports null and the right button reports the field's text. Each button dismisses the dialog
 * before calling the listener, and the listener may be null.
 */
package com.rensavex.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rensavex.common.util.ResourceUtil;

public class MySetAccountNameDialog extends Dialog {
    public MySetAccountNameDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static void show(final Activity activity, final OnAccountNameListener listener) {
        final MySetAccountNameDialog dialog = new MySetAccountNameDialog(activity, ResourceUtil.getStyleId(activity, "my_style_dialog"));
        View layout = ResourceUtil.inflateLayout(activity, "my_set_account_name_dialog", null);
        final EditText editText = ResourceUtil.findView(layout, "my_account_et");
        TextView leftBtn = ResourceUtil.findView(layout, "my_left_btn");
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    // Null marks a cancel. Confirming with an empty field reports an empty string
                    // instead.
                    listener.onAccountNameEntered(null);
                }
            }
        });
        TextView rightBtn = ResourceUtil.findView(layout, "my_right_btn");
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onAccountNameEntered(editText.getText().toString());
                }
            }
        });

        dialog.setContentView(layout);

        // The dialog keeps Dialog's default cancelable setting, so back closes it without calling
        // the listener.
        dialog.show();
    }

    public interface OnAccountNameListener {
        void onAccountNameEntered(String accountName);
    }
}
