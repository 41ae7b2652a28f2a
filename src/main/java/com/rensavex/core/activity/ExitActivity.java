/*
 * Shows a confirm dialog over an empty LinearLayout asking whether to leave the game. One listener
 * just closes this screen; the other first calls SdkCore.callbackExitBySDK and then closes it.
 */
package com.rensavex.core.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.rensavex.core.app.AppContext;
import com.rensavex.core.manager.SdkCore;

public class ExitActivity extends BaseActivity {

    public static void start(Context context) {
        AppContext.startActivityByClass(context, ExitActivity.class);
    }

    private void showExitDialog() {
        showConfirmDialog(getString("my_exit_game_tip"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishIfAlive();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The exit is reported before the screen finishes.
                SdkCore.getInstance().callbackExitBySDK();
                finishIfAlive();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 使用空布局作为内容区
        setContentView(new LinearLayout(this));
        // Runs on every onCreate, so a recreated screen shows the dialog again.
        showExitDialog();
    }
}
