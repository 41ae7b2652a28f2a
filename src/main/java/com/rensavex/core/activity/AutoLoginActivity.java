/*
 * Shows the account being signed in, logs in with either a password or a token read from the
 * launch intent or the saved state, and then finishes. onCreate restores the arguments, binds the
 * views and starts the login. The success callback goes through onLoginResult, which keeps the
 * page up for at least AUTO_LOGIN_DELAY from the start. completeLogin then sends the user to phone
 * binding or reports the login to SdkCore. The switch-account button cancels any pending timer and
 * returns to LoginActivity, and a login error does the same after a toast; back presses are
 * ignored.
 */
package com.rensavex.core.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rensavex.common.util.RapidClickGuard;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.manager.AccountActions;
import com.rensavex.core.manager.SdkCore;
import com.rensavex.open.MyUserInfo;

/**
 * 自动登录页面
 *
 */
public class AutoLoginActivity extends BaseActivity implements View.OnClickListener{
    // 当前账号
    private static final String ACCOUNT_KEY = "account_or_phone";
    // 当前密码或令牌
    private static final String PASSWORD_KEY = "password_or_token";
    // 登录类型：密码登录或令牌登录
    private static final String LOGIN_TYPE_KEY = "login_type";
    // 延时登录时间
    private static final long AUTO_LOGIN_DELAY = 1*2000; // 2 秒

    /**
     * Values of the login type extra; restoreArguments falls back to LOGIN_TYPE_PASSWORD when the
     * intent has none, and startLogin treats any value other than LOGIN_TYPE_TOKEN as a password
     * login.
     */
    public static final int LOGIN_TYPE_PASSWORD = 0;
    public static final int LOGIN_TYPE_TOKEN = 1;

    private TextView accountText;
    private Button switchAccountButton;
    private String account;
    private String password;
    private int loginType;
    /**
     * Wall-clock time when the login request was sent; onLoginResult subtracts it from the current
     * time to see how much of the minimum delay is left.
     */
    private long startTime;
    /**
     * Created only when a result arrives before the delay has passed; cancelled by the switch
     * button and in onDestroy.
     */
    private CountDownTimer countDownTimer;

    /**
     * 页面初始化
     */
    private void initViews() {
        accountText = findView("my_account_tv");
        switchAccountButton = findView("my_switch_account_btn");
        switchAccountButton.setOnClickListener(this);
    }

    /**
     * 开始登陆逻辑
     */
    private void startLogin() {
        // The account label is filled in before the request is sent, so it is visible while the
        // login runs.
        accountText.setText(getFormattedString("my_auto_login_account", account));
        // Taken just before the request, so the delay includes the network time.
        startTime = System.currentTimeMillis();
        if (loginType == LOGIN_TYPE_TOKEN) {
            loginWithToken();
        } else {
            loginWithPassword();
        }
    }

    // 通过账号密码登录
    private void loginWithPassword() {
        AccountActions.loginByAccount(this, account, password,
                new ResultCallback<UserData>() {
                    @Override
                    public void onSuccess(UserData data) {
                        onLoginResult(data);
                    }

                    @Override
                    public void onError(int code, String message) {
                        // An error that arrives after the page is finishing or destroyed is
                        // ignored, for example after the switch button has already opened
                        // LoginActivity.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        showToast(message);
                        // On failure the user goes back to the manual login page and this page
                        // closes.
                        LoginActivity.start(AutoLoginActivity.this);
                        finishIfAlive();
                    }
                });
    }

    // 通过令牌登录
    private void loginWithToken() {
        // For LOGIN_TYPE_TOKEN the password field carries the token and is passed to
        // loginByVerifyCode.
        AccountActions.loginByVerifyCode(this, account, password,
                new ResultCallback<UserData>() {
                    @Override
                    public void onSuccess(UserData data) {
                        onLoginResult(data);
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        showToast(message);
                        LoginActivity.start(AutoLoginActivity.this);
                        finishIfAlive();
                    }
                });
    }

    /**
     * 取消自动登录
     */
    private void cancelAutoLogin() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The login page is opened before this one finishes; a login result that arrives later is
        // dropped by the isFinishing check in onLoginResult.
        LoginActivity.start(this);
        finishIfAlive();
    }

    @Override
    public void onClick(View view) {
        // Returns early when RapidClickGuard.isRapidClick() reports true, so a burst of taps
        // cannot open LoginActivity more than once.
        if (RapidClickGuard.isRapidClick()) {
            return;
        }
        if (view.equals(switchAccountButton)) {
            cancelAutoLogin();
        }
    }

    /**
     * Left empty, so the back key does not close the page; the user leaves through the switch
     * button or through the login result.
     */
    @Override
    public void onBackPressed() {

    }

    // ---------------------- 生命周期 ------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes("my_activity_auto_login"));
        // Arguments must be read before startLogin, which uses account, password and loginType.
        restoreArguments(savedInstanceState);
        initViews();
        startLogin();
    }

    /**
     * 恢复 intent 传过来的参数
     *
     * @param bundle 恢复数据
     */
    private void restoreArguments(Bundle bundle) {

        // After a recreation the saved bundle takes precedence over the intent; a missing login
        // type reads as 0, which is LOGIN_TYPE_PASSWORD.
        if (bundle != null) {
            account = bundle.getString(ACCOUNT_KEY);
            password = bundle.getString(PASSWORD_KEY);
            loginType = bundle.getInt(LOGIN_TYPE_KEY);
        } else {
            Intent intent = getIntent();
            account = intent.getStringExtra(ACCOUNT_KEY);
            password = intent.getStringExtra(PASSWORD_KEY);
            loginType = intent.getIntExtra(LOGIN_TYPE_KEY, LOGIN_TYPE_PASSWORD);
        }
    }

    /**
     * 处理登录结果
     *
     * @param userData 用户数据实体
     */
    private void onLoginResult(UserData userData) {
        // A result that arrives after the page is already finishing or destroyed is dropped. This
        // covers a user who switched account meanwhile, and a page that a rotation replaced.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Example: a result at 700 ms gives a delta of 700, so a 1300 ms timer runs before
        // completeLogin; a result at 2500 ms completes at once.
        long delta = System.currentTimeMillis() - startTime;
        if (delta >= AUTO_LOGIN_DELAY) {
            completeLogin(userData);
        } else {
            waitAndFinish(userData, delta);
        }
    }

    /**
     * 延时处理并登陆成功
     *
     * @param userData  用户数据实体
     * @param delay     已经过的时间
     */
    private void waitAndFinish(final UserData userData, long delay) {

        // Counts down the rest of the delay; onTick is empty, so the 500 ms interval has no effect
        // and only onFinish matters.
        countDownTimer = new CountDownTimer(AUTO_LOGIN_DELAY - delay, 500) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                completeLogin(userData);
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the credentials and type so restoreArguments can run the same login again after
        // recreation.
        outState.putString(ACCOUNT_KEY, account);
        outState.putString(PASSWORD_KEY, password);
        outState.putInt(LOGIN_TYPE_KEY, loginType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending timer so completeLogin does not run for a destroyed page.
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始自动登录
     *
     * @param context   上下文
     * @param account   账号或者电话
     * @param password  用户密码或者令牌
     * @param type      登录类型
     */
    public static void start(Context context, String account, String password, int type) {
        // The intent extras use the same keys restoreArguments reads; the launch goes through
        // AppContext instead of context.startActivity.
        Intent intent = new Intent(context, AutoLoginActivity.class);
        intent.putExtra(ACCOUNT_KEY, account);
        intent.putExtra(PASSWORD_KEY, password);
        intent.putExtra(LOGIN_TYPE_KEY, type);
        AppContext.startActivityByIntent(context, intent);
    }

    /**
     * 完成登陆逻辑
     *
     * @param userData  用户信息实体
     */
    private void completeLogin(UserData userData) {
        // The bind-phone page is shown when the user data asks for it and no phone is bound yet;
        // otherwise a MyUserInfo built from the user data is reported to SdkCore. In both cases
        // this page then finishes.
        if (userData.isShowBindPhone() && !userData.isBoundPhone()) {
            BindPhoneActivity.start(this, false);
        } else {
            MyUserInfo info = new MyUserInfo(
                    userData.getOpenId(),
                    userData.getUsername(),
                    userData.getToken(),
                    0
            );
            SdkCore.getInstance().onLoginSuccess(getApplicationContext(), info);
        }
        finishIfAlive();
    }
}
