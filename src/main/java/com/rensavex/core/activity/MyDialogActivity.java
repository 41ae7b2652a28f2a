/*
 * Shows a two-button dialog over an empty layout, with title, message and labels taken from the
 * Intent or saved state. Taps carry no logic of their own: each dismisses the dialog and runs
 * DialogManager's current positive or negative DialogCallback with this activity. The left button
 * is paired with the positive callback and the right with the negative. If no callback is set, a
 * tap only dismisses.
 */
package com.rensavex.core.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.rensavex.common.util.StringUtil;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.app.DialogManager;

public class MyDialogActivity extends BaseActivity {

    /**
     * Keys used for both the launch Intent and the saved state.
     */
    public static final String KEY_TITLE = "title";
    public static final String MSG_KEY = "msg";
    public static final String LEFT_KEY = "left";
    public static final String RIGHT_KEY = "right";

    private String title;
    private String msg;
    private String leftText;
    private String rightText;

    /**
     * 启动本界面
     *
     * @param context   上下文
     * @param title     对话框标题
     * @param msg       对话框提示信息
     * @param left      对话框左侧按钮文本
     * @param right     对话框右侧按钮文本
     */
    public static void start(Context context, String title, String msg, String left, String right) {
        Intent intent = new Intent(context, MyDialogActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(MSG_KEY, msg);
        intent.putExtra(LEFT_KEY, left);
        intent.putExtra(RIGHT_KEY, right);
        AppContext.startActivityByIntent(context, intent);
    }

    /**
     * Saved state takes priority over the Intent; missing values are null.
     */
    private void restoreArgs(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(KEY_TITLE);
            msg = savedInstanceState.getString(MSG_KEY);
            leftText = savedInstanceState.getString(LEFT_KEY);
            rightText = savedInstanceState.getString(RIGHT_KEY);
        } else {
            title = getIntent().getStringExtra(KEY_TITLE);
            msg = getIntent().getStringExtra(MSG_KEY);
            leftText = getIntent().getStringExtra(LEFT_KEY);
            rightText = getIntent().getStringExtra(RIGHT_KEY);
        }
    }

    private void show() {
        DialogInterface.OnClickListener leftListener;
        // An empty or missing left label gives a null left listener, while the right listener is
        // always built.
        if (StringUtil.isEmpty(leftText)) {
            leftListener = null;
        } else {
            leftListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The callback is looked up at tap time, so the one held by DialogManager when
                    // the user taps is the one that runs.
                    DialogManager.DialogCallback callback = DialogManager.getInstance().getPositiveCallback();
                    if (callback != null) {
                        callback.onAction(MyDialogActivity.this);
                    }
                }
            };
        }
        DialogInterface.OnClickListener rightListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DialogManager.DialogCallback callback = DialogManager.getInstance().getNegativeCallback();
                if (callback != null) {
                    callback.onAction(MyDialogActivity.this);
                }
            }
        };
        showDialogWithButtons(title, msg, leftText, leftListener, rightText, rightListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new LinearLayout(this));
        restoreArgs(savedInstanceState);
        // Arguments are restored before show reads them; a recreated screen shows the dialog
        // again.
        show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so a recreated screen shows the same texts.
        outState.putString(KEY_TITLE, title);
        outState.putString(MSG_KEY, msg);
        outState.putString(LEFT_KEY, leftText);
        outState.putString(RIGHT_KEY, rightText);
        super.onSaveInstanceState(outState);
    }
}
