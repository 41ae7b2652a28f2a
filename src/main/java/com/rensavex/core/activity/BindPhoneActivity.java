/*
 * Lets the user stored in DataManager bind a phone number, then reports login success to SdkCore.
 * A valid phone enables the send-code button. A successful code request stores the returned code
 * in serverCode and starts the shared 60-second CountdownTimer. Submit is enabled only when the
 * typed code equals serverCode, and a successful AccountActions.bindPhoneNumber call leads to
 * finishBind. The skip text on the title bar reaches finishBind the same way. The fields phone,
 * code, serverCode and from are carried across recreation through the saved Bundle, and the back
 * key is ignored.
 */
package com.rensavex.core.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rensavex.common.util.RapidClickGuard;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.app.CountdownTimer;
import com.rensavex.core.bean.CodeBean;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.manager.AccountActions;
import com.rensavex.core.manager.SdkCore;
import com.rensavex.core.view.SmallTitleBar;
import com.rensavex.open.MyUserInfo;

public class BindPhoneActivity extends BaseActivity implements
        View.OnClickListener, CountdownTimer.CountdownListener, SmallTitleBar.SmallTitleBarListener {

    /**
     * Keys for both the launch Intent and the saved state; FROM_KEY is read from the Intent on
     * first creation and from the Bundle after recreation.
     */
    private static final String PHONE_KEY = "phone";
    private static final String CODE_KEY = "code";
    private static final String SERVER_CODE_KEY = "server_code";
    private static final String FROM_KEY = "from";

    /**
     * 默认值,表示正常进入绑定界面
     */
    private static final int FROM_DEFAULT = 0;
    /**
     * 其他,表示从其他渠道进入绑定界面
     */
    private static final int FROM_OTHER = 1;

    /**
     * 标题栏
     */
    private SmallTitleBar titleBar;
    /**
     * 手机号输入框
     */
    private EditText phoneEdit;
    /**
     * 验证码输入框
     */
    private EditText codeEdit;
    /**
     * 发送验证码按钮
     */
    private Button codeButton;
    /**
     * 提交按钮
     */
    private Button submitButton;

    /**
     * 手机号
     */
    private String phone;
    /**
     * 验证码(用户输入的)
     */
    private String code;
    /**
     * 服务器返回的验证码
     */
    private String serverCode;

    /**
     * 表示本界面从哪儿进来
     */
    private int from;

    /**
     * 跳转到绑定手机号界面
     *
     * @param context   上下文
     * @param fromOther 是否从其他渠道进入绑定界面
     */
    public static void start(Context context, boolean fromOther) {
        // fromOther becomes FROM_OTHER or FROM_DEFAULT, which restoreState reads back and
        // finishBind turns into the 0 or 1 passed to MyUserInfo.
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra(FROM_KEY, fromOther ? FROM_OTHER : FROM_DEFAULT);
        AppContext.startActivityByIntent(context, intent);
    }

    /**
     * The left icon is hidden and the right side shows the skip label, whose tap arrives in
     * onRightClick; both text watchers re-evaluate button states on every keystroke.
     */
    private void initViews() {
        titleBar = findView("my_title_bar");
        titleBar.attach(this, this);
        titleBar.setLeftIvVisible(false)
                .setLeftText(getString("my_bind_phone"))
                .showRightIv(false)
                .setRightText(getString("my_skip"));
        codeButton = findView("my_code_btn");
        codeButton.setOnClickListener(this);
        submitButton = findView("my_submit_btn");
        submitButton.setOnClickListener(this);
        phoneEdit = findView("my_phone_et");
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-runs the phone check without popups, so typing "13812345678" enables the code
                // button and deleting one digit disables it again.
                updateCodeButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeEdit = findView("my_code_et");
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submit compares the text with serverCode, so it stays disabled until a code
                // request has succeeded and that exact code is typed.
                updateSubmitState();
                // Reaching five characters only hides the keyboard; it does not limit how many
                // characters can be typed.
                if (StringUtil.length(s) == 5) {
                    hideKeyboard();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Must run after restoreState and initViews: it writes the restored phone and code back into
     * the fields and re-attaches this instance as the singleton timer's listener, so a countdown
     * already running keeps updating this screen's button.
     */
    private void initData() {
        phoneEdit.setText(phone);
        codeEdit.setText(code);
        updateCodeButtonState();
        updateSubmitState();
        registerCountDownListener();
    }

    /**
     * 校验输入框内容是否符合要求
     *
     * @param isCode 是否校验验证码
     * @param giveUi 输出界面提示
     * @return <code>true</code> 通过校验, <code>false</code> 不通过校验
     */
    private boolean checkInput(boolean isCode, boolean giveUi) {
        // Phone rule: non-empty, exactly 11 characters and starting with "1"; "13812345678"
        // passes, "2381234567" fails on length. The text is not trimmed, so a trailing space makes
        // it 12 characters and fails.
        if (!isCode) {
            String phone = phoneEdit.getText().toString();
            if (StringUtil.isEmpty(phone)) {
                if (giveUi) {
                    showPopup(phoneEdit, getString("my_input_error_phone_empty"));
                }
                return false;
            }
            if (phone.length() != 11 || !phone.startsWith("1")) {
                if (giveUi) {
                    showPopup(phoneEdit, getString("my_input_error_phone_format_wrong"));
                }
                return false;
            }
            return true;
        } else {
            // The code is trimmed and must equal serverCode exactly; since serverCode is "" until
            // a request succeeds and empty input is rejected first, no code passes before then.
            String code = codeEdit.getText().toString().trim();
            if (StringUtil.isEmpty(code)) {
                if (giveUi) {
                    showPopup(codeEdit, getString("my_input_error_code_empty"));
                }
                return false;
            }
            if (!code.equals(serverCode)) {
                if (giveUi) {
                    showPopup(codeEdit, getString("my_input_error_code_wrong"));
                }
                return false;
            }
            return true;
        }
    }

    private void updateSubmitState() {
        // Returns early while any of the three views is still unbound.
        if (phoneEdit == null || codeEdit == null || submitButton == null) {
            return;
        }
        if (checkInput(true, false)) {
            setButtonEnabled(submitButton, true);
        } else {
            setButtonEnabled(submitButton, false);
        }
    }

    private void startCountDown() {
        // The timer's callbacks onPrepare, onTick and onFinish drive the code button's state and
        // label for the 60 seconds.
        CountdownTimer.getInstance().start(60, this);
    }

    private void registerCountDownListener() {
        CountdownTimer.getInstance().setListener(this);
    }

    private void stopCountDown() {
        CountdownTimer.getInstance().stop();
    }

    /**
     * Used both after a successful bind and by skip; the last MyUserInfo argument is 0 for a
     * default entry and 1 for any other.
     */
    private void finishBind() {
        UserData data = DataManager.getInstance().getUserData(this);
        MyUserInfo info = new MyUserInfo(data.getOpenId(), data.getUsername(), data.getToken(),
                from == FROM_DEFAULT ? 0 : 1);
        SdkCore.getInstance().onLoginSuccess(getApplicationContext(), info);
        finishIfAlive();
    }

    /**
     * 发验证码
     */
    private void requestCode() {
        // Validates with popups; phone is captured only after validation, and that stored value,
        // not the field's later text, is what submitBind sends.
        if (!checkInput(false, true)) {
            return;
        }
        phone = phoneEdit.getText().toString();
        // Clearing serverCode means a code from an earlier request is rejected by submitBind's
        // check while this request is pending or if it fails.
        serverCode = "";
        showLoading();
        UserData data = DataManager.getInstance().getUserData(this);
        AccountActions.sendPhoneCode(this, data.getUserId(), data.getSessionId(), data.getUsername(),
                phone, 1, new ResultCallback<CodeBean>() {
                    @Override
                    public void onSuccess(CodeBean result) {
                        dismissLoading();
                        // The countdown starts only on success; the toast shows the number through
                        // StringUtil.mask(phone, 4, 4).
                        serverCode = result.getCode();
                        showToast(getFormattedString("my_get_code_success",
                                StringUtil.mask(phone, 4, 4)));
                        startCountDown();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        dismissLoading();
                        showToast(msg);
                    }
                });
    }

    /**
     * 执行绑定动作
     */
    private void submitBind() {
        // The popup check guards against a stale enabled state, since serverCode may have been
        // cleared after the button was enabled.
        if (!checkInput(true, true)) {
            return;
        }
        // Stored in the field so the entered code is written to the saved state.
        code = codeEdit.getText().toString().trim();
        showLoading();
        AccountActions.bindPhoneNumber(this, phone, code, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // Stops the shared timer before closing so it does not keep calling back into a
                // finished screen.
                stopCountDown();
                dismissLoading();
                showToast(getString("my_bind_phone_success"));
                finishBind();
            }

            @Override
            public void onError(int code, String msg) {
                dismissLoading();
                showToast(msg);
            }
        });
    }

    private void updateCodeButtonState() {
        if (phoneEdit == null) {
            return;
        }
        if (checkInput(false, false)) {
            setButtonEnabled(codeButton, true);
        } else {
            setButtonEnabled(codeButton, false);
        }
    }

    /**
     * Saved state takes priority; on first creation the strings start as "" and from comes from
     * the Intent, defaulting to FROM_DEFAULT.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            serverCode = savedInstanceState.getString(SERVER_CODE_KEY, "");
            phone = savedInstanceState.getString(PHONE_KEY, "");
            code = savedInstanceState.getString(CODE_KEY, "");
            from = savedInstanceState.getInt(FROM_KEY, FROM_DEFAULT);
        } else {
            phone = "";
            code = "";
            serverCode = "";
            from = getIntent().getIntExtra(FROM_KEY, FROM_DEFAULT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 先在 onCreate() 中 setContentView, 然后再用 findViewById() 找对应的控件,否则得到的对象为 null
        setContentView(getLayoutRes("my_activity_bind_phone"));
        // Must run before initData, which copies phone and code into the input fields.
        restoreState(savedInstanceState);
        initViews();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // serverCode is saved too, so after recreation the code already sent still enables submit.
        outState.putString(PHONE_KEY, phone);
        outState.putString(CODE_KEY, code);
        outState.putString(SERVER_CODE_KEY, serverCode);
        outState.putInt(FROM_KEY, from);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLeftClick() {
        // 顶部左边没有
    }

    @Override
    public void onRightClick() {
        finishBind();
    }

    @Override
    public void onTick(int second) {
        // Each tick disables the button and formats the remaining seconds into the label, for
        // example 42 into the count-down text.
        setButtonEnabled(codeButton, false);
        codeButton.setClickable(false);
        codeButton.setText(getFormattedString("my_get_code_count_down_text",
                String.valueOf(second)));
    }

    @Override
    public void onBackPressed() {
        // 禁止使用返回键
    }

    @Override
    public void onClick(View v) {
        // Taps arriving too soon after the previous one are dropped, so a quick double tap cannot
        // send two code or bind requests.
        if (RapidClickGuard.isRapidClick()) {
            return;
        }
        if (v.equals(codeButton)) {
            // 请求发验证码的接口
            requestCode();
        } else if (v.equals(submitButton)) {
            // 提交绑定手机的接口
            submitBind();
        }
    }

    @Override
    public void onFinish() {
        // Re-enables the button with the resend label without checking the phone field; the next
        // phone edit re-applies updateCodeButtonState.
        setButtonEnabled(codeButton, true);
        codeButton.setClickable(true);
        codeButton.setText(getString("my_get_code_resend"));
    }

    @Override
    public void onPrepare() {
        // Disables the button before the first tick arrives.
        codeButton.setClickable(false);
        setButtonEnabled(codeButton, false);
    }

}
