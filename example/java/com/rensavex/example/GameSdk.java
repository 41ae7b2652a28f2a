/*
 * Adapts the IBaseSDK template to SdkInternal. Each overridden entry hands the activity given at
 * construction to the matching SdkInternal call, and each listener callback becomes a short text
 * line passed to ResultLine. The four constants identify the game to the SDK; RobolectricHost also
 * starts its backend with APP_KEY, so the two must agree. Entries that the SDK lacks stay empty
 * overrides, and Log writes to logcat only while the inherited mIsLog flag is set.
 */
package com.rensavex.example;

import android.app.Activity;
import android.util.Log;

import com.rensavex.host.session.SdkInternal;
import com.rensavex.open.MyExitListener;
import com.rensavex.open.MyInitListener;
import com.rensavex.open.MyLoginListener;
import com.rensavex.open.MyPayListener;
import com.rensavex.open.MyUserInfo;
import com.zenbevio.IBaseSDK;

/**
 * The example game's integration layer: the template's entry points call the SDK's host,
 * SdkInternal, and every listener result becomes a line for the game to show.
 */
public class GameSdk extends IBaseSDK {

    public static final String APP_ID = "1001";
    public static final String APP_KEY = "example-app-key";
    public static final String CHANNEL_ID = "10001";
    public static final String SERVER_ID = "1";

    /**
     * Receives one readable line for each SDK outcome; the example activity appends these lines to
     * its results view.
     */
    public interface ResultLine {
        void show(String line);
    }

    private final Activity activity;
    private final ResultLine out;

    public GameSdk(Activity activity, ResultLine out) {
        this.activity = activity;
        this.out = out;
    }

    @Override
    protected void Init() {
        // The outcome is reported only through this listener, so the result line appears only when
        // SdkInternal calls onSuccess or onFail.
        SdkInternal.getInstance().init(activity, APP_ID, APP_KEY, CHANNEL_ID, 0, new MyInitListener() {
            @Override
            public void onSuccess() {
                out.show("初始化成功");
            }

            @Override
            public void onFail(String result) {
                out.show("初始化失败: " + result);
            }
        });
    }

    @Override
    protected void Login(String param) {
        // The param argument is not used; the four callbacks become lines for success (with the
        // user name), failure, cancel and logout.
        SdkInternal.getInstance().login(activity, new MyLoginListener() {
            @Override
            public void onSuccess(MyUserInfo userInfo) {
                out.show("登录成功: " + userInfo.getUsername());
            }

            @Override
            public void onFail(String result) {
                out.show("登录失败: " + result);
            }

            @Override
            public void onCancel() {
                out.show("取消登录");
            }

            @Override
            public void onLogout() {
                out.show("已退出登录");
            }
        });
    }

    @Override
    protected void SwithAccount() {
        SdkInternal.getInstance().switchAccount(activity);
    }

    @Override
    protected void Pay(double nPrice, String country, int pid, int nPayWay, int order, String ext) {
        // The SDK takes the price in yuan, the game's order number, its server id and a description.
        SdkInternal.getInstance().pay(activity, (int) nPrice, "order-" + order, SERVER_ID, ext, new MyPayListener() {
            @Override
            public void onSuccess() {
                out.show("支付成功");
            }

            @Override
            public void onFail() {
                out.show("支付失败");
            }

            @Override
            public void onCancel() {
                out.show("取消支付");
            }
        });
    }

    @Override
    protected void CollectData(Object param) {
        // Entering the game (1) on server 1 with the role 勇者 at level 10, vip 0.
        SdkInternal.getInstance().collectData(activity, 1, SERVER_ID, String.valueOf(param), "10", "0");
        out.show("已提交角色: " + param);
    }

    @Override
    protected void Center(String param) {
        // The param argument is not used.
        SdkInternal.getInstance().go2UserCenter(activity);
    }

    @Override
    protected void Exit() {
        // Each of the two exit callbacks produces its own line; this class does not finish the
        // activity in either case.
        SdkInternal.getInstance().exit(activity, new MyExitListener() {
            @Override
            public void exitByCp() {
                out.show("游戏自行退出");
            }

            @Override
            public void exitBySDK() {
                out.show("SDK 确认退出");
            }
        });
    }

    // The SDK has no separate logout, app update, extra function or tracking entry.

    @Override
    protected void Logout() {
    }

    @Override
    protected void AppUpdate() {
    }

    @Override
    protected void Function(String param) {
    }

    @Override
    protected void Tracking() {
    }

    @Override
    protected void Log(String aTag, String aMessage) {
        if (mIsLog) {
            Log.d(aTag, aMessage);
        }
    }
}
