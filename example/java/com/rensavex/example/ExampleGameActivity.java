/*
 * Builds a one-column screen with a button for each entry in ENTRY_POINTS and a text area below
 * them, then creates a GameSdk whose result lines are appended to that text area. A click passes
 * the button's own label to press, which picks the SDK call by that label, so the labels in
 * ENTRY_POINTS and the case strings in press must stay identical. getResults exposes the lines
 * collected so far so that a test can wait on them. onResume and onPause forward the activity's
 * lifecycle to SdkInternal.
 */
package com.rensavex.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensavex.host.session.SdkInternal;

/**
 * The example game: a button for each entry point of the SDK and a line for each result.
 */
public class ExampleGameActivity extends Activity {

    /**
     * Button order on screen follows this array; "退出" has no case of its own in press and reaches
     * SDKExit through the default branch.
     */
    public static final String[] ENTRY_POINTS = {"初始化", "登录", "支付", "提交角色", "用户中心", "切换账号", "退出"};

    private GameSdk sdk;
    private TextView results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("示例游戏");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String name : ENTRY_POINTS) {
            Button button = new Button(this);
            button.setText(name);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    press(((Button) v).getText().toString());
                }
            });
            layout.addView(button);
        }
        results = new TextView(this);
        layout.addView(results);
        setContentView(layout);

        sdk = new GameSdk(this, new GameSdk.ResultLine() {
            @Override
            public void show(String line) {
                // Each result becomes its own line, so a caller polling getResults can match on a
                // substring such as "初始化".
                results.append(line + "\n");
            }
        });
    }

    private void press(String name) {
        switch (name) {
            case "初始化":
                sdk.SDKInit();
                break;
            case "登录":
                sdk.SDKLogin();
                break;
            case "支付":
                sdk.SDKPay(6, "CN", 1, 0, 1001, "60 钻石");
                break;
            case "提交角色":
                sdk.SDKCollectData("勇者");
                break;
            case "用户中心":
                sdk.SDKCenter();
                break;
            case "切换账号":
                sdk.SDKSwithAccount();
                break;
            default:
                sdk.SDKExit();
                break;
        }
    }

    public String getResults() {
        return results.getText().toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkInternal.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        SdkInternal.getInstance().onPause(this);
        super.onPause();
    }
}
