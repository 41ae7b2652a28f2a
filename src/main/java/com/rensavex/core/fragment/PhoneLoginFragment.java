/*
 * Runs phone-number login with an SMS code. A valid phone number enables the code button.
 * requestSmsCode calls AccountActions.sendPhoneCode, keeps the code returned by the server in
 * serverCode, and starts the shared CountdownTimer, whose onPrepare, onTick and onFinish callbacks
 * lock and relabel the code button. Submit is enabled only when the typed code equals serverCode.
 * submitLogin then calls AccountActions.loginByVerifyCode and, on success, hands a MyUserInfo to
 * SdkCore and finishes the host. The phone number, submitted code and serverCode are saved across
 * recreation and put back into the fields in afterViews.
 */
package com.rensavex.core.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.RapidClickGuard;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.app.CountdownTimer;
import com.rensavex.core.bean.CodeBean;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.manager.AccountActions;
import com.rensavex.core.manager.SdkCore;
import com.rensavex.core.view.SmallTitleBar;
import com.rensavex.open.MyUserInfo;

/**
 * 手机号快捷登录
 */
public class PhoneLoginFragment extends BaseFragment
        implements View.OnClickListener, CountdownTimer.CountdownListener, SmallTitleBar.SmallTitleBarListener {
    private static final String KEY_PHONE = "phone";
    private static final String KEY_CODE = "code";
    private static final String KEY_SERVER_CODE = "server_code";

    public static final String FRAGMENT_NAME = "PhoneLoginFragment";

    private SmallTitleBar titleBar;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button codeButton;
    private Button submitButton;

    private String phoneNumber;
    private String smsCode;
    private String serverCode;

    /**
     * All three values are empty strings rather than null, also when restored keys are missing.
     * This lets afterViews call setText and validateInput compare codes without null checks.
     */
    @Override
    protected void initData(final Bundle bundle) {
        if (bundle != null) {
            serverCode = bundle.getString(KEY_SERVER_CODE, "");
            phoneNumber = bundle.getString(KEY_PHONE, "");
            smsCode = bundle.getString(KEY_CODE, "");
        } else {
            phoneNumber = "";
            smsCode = "";
            serverCode = "";
        }
    }

    @Override
    protected void initView(View v, Bundle savedInstance) {
        titleBar = findChildView(v, "my_title_bar");
        // Attaching registers this fragment as the bar's listener, so the left icon reaches
        // onLeftClick and then AccountLoginFragment.
        titleBar.attach(activity, this);
        titleBar.setLeftVisible(true)
                .setLeftIcon("my_title_back")
                .setLeftText(getString("my_login_by_phone_title"))
                .showRightIv(false)
                .hideRightViews();

        phoneEdit = findChildView(v, "my_phone_et");
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Validates silently with isAlert false, so typing never pops a tip dialog; only
                // the button state changes.
                updateCodeButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeEdit = findChildView(v, "my_code_et");
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Because validity means an exact match with serverCode, typing the received code
                // enables submit as soon as the last character is entered.
                updateSubmitButton();

                // 输入长度达到 5 时收起键盘
                if (StringUtil.length(s) == 5) {
                    hideKeyboard();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeButton = findChildView(v, "my_code_btn");
        codeButton.setOnClickListener(this);

        submitButton = findChildView(v, "my_submit_btn");
        submitButton.setOnClickListener(this);
    }

    @Override
    protected String getLayoutResName() {
        return "my_fragment_login_by_phone";
    }

    @Override
    public void onLeftClick() {
        onBackPressed();
    }

    @Override
    public void onRightClick() {

    }

    @Override
    protected void afterViews(final Bundle bundle) {
        phoneEdit.setText(phoneNumber);
        codeEdit.setText(smsCode);

        // Both button states are recomputed from the restored values.
        updateCodeButton();
        updateSubmitButton();

        // Only attaches this instance as the listener of the shared CountdownTimer; it does not
        // start a countdown.
        registerCountDown();
    }

    @Override
    public String getPageName() {
        return FRAGMENT_NAME;
    }

    @Override
    public void onBackPressed() {
        // Back always switches to AccountLoginFragment, whether it comes from the system back key
        // or the title bar.
        showFragmentByName("AccountLoginFragment");
    }

    private void updateCodeButton() {
        if (phoneEdit == null) {
            return;
        }

        // Checks only the phone field.
        if (validateInput(false, false)) {
            setButtonState(codeButton, true);
        } else {
            setButtonState(codeButton, false);
        }
    }

    private void updateSubmitButton() {
        if (phoneEdit == null || codeEdit == null || submitButton == null) {
            return;
        }

        // Checks only the code against serverCode; the phone is not re-checked. serverCode is ""
        // until a code arrives, and an empty typed code is rejected first, so submit stays
        // disabled until a code has been received.
        if (validateInput(true, false)) {
            setButtonState(submitButton, true);
        } else {
            setButtonState(submitButton, false);
        }
    }

    private void startCountDown() {
        CountdownTimer.getInstance().start(60, this);
    }

    private void registerCountDown() {
        CountdownTimer.getInstance().setListener(this);
    }

    private void unregisterCountDown() {
        // Stops the shared countdown; it is called only after a successful login.
        CountdownTimer.getInstance().stop();
    }

    /**
     * isCheckSmsCode picks the field to check, and isAlert shows a tip dialog on the failing
     * field. A phone number passes only when it is non-empty, exactly 11 characters long and
     * starts with "1": "1" followed by ten digits passes, while 10 characters or a leading "2"
     * fail. The phone number is not trimmed but the code is, and every failure returns false.
     */
    private boolean validateInput(boolean isCheckSmsCode, boolean isAlert) {
        EditText editText;
        String errorMsg;
        if (!isCheckSmsCode) { // 检测手机号
            editText = phoneEdit;
            String phone = editText.getText().toString();
            if (StringUtil.isEmpty(phone)) {
                if (isAlert) {
                    errorMsg = getString("my_input_error_phone_empty");
                    showTipDialog(editText, errorMsg);
                }
            } else if (phone.length() != 11 || !phone.startsWith("1")) {
                if (isAlert) {
                    errorMsg = getString("my_input_error_phone_format_wrong");
                    showTipDialog(editText, errorMsg);
                }
            } else { // 手机号合法
                return true;
            }
        } else { // 检测验证码
            editText = codeEdit;
            String code = editText.getText().toString().trim();
            if (StringUtil.isEmpty(code)) {
                if (isAlert) {
                    errorMsg = getString("my_input_error_code_empty");
                    showTipDialog(editText, errorMsg);
                }
            } else if (!code.equals(serverCode)) {
                if (isAlert) {
                    errorMsg = getString("my_input_error_code_wrong");
                    showTipDialog(editText, errorMsg);
                }
            } else {
                return true;
            }
        }

        return false;
    }

    private void requestSmsCode() {
        if (!validateInput(false, true)) {
            return;
        }

        // The number is captured at request time, and submitLogin sends this stored value rather
        // than the field's current text. Editing the phone after requesting therefore logs in with
        // the earlier number.
        phoneNumber = phoneEdit.getText().toString();
        // Clearing serverCode keeps code validation failing until the new code arrives; if the
        // request fails, it stays empty.
        serverCode = ""; // 重置服务器传来的验证码

        showLoading();
        AccountActions.sendPhoneCode(activity, 0L, "", "",
                phoneNumber, 6, new ResultCallback<CodeBean>() {
                    @Override
                    public void onSuccess(CodeBean codeBean) {
                        dismissLoading();
                        // The received code becomes the only value the code field is accepted
                        // against. The countdown starts only after success, so a failed request
                        // leaves the code button usable.
                        serverCode = codeBean.getCode();
                        showToast(PhoneLoginFragment.this.getFormattedString("my_get_code_success", StringUtil.mask(phoneNumber, 4, 4)));

                        startCountDown();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        dismissLoading();
                        showToast(msg);
                    }
                });
    }

    private void submitLogin() {
        if (!validateInput(true, true)) {
            return;
        }

        // Stored so a recreated screen can show the code that was submitted.
        smsCode = codeEdit.getText().toString().trim();

        showLoading();
        // Disables and relabels submit while the request is in flight; both callbacks restore it.
        setLoginLoading(true);
        AccountActions.loginByVerifyCode(activity, phoneNumber, smsCode, new ResultCallback<UserData>() {
            @Override
            public void onSuccess(UserData result) {
                // The countdown is stopped only on success; after an error it keeps running.
                unregisterCountDown();
                dismissLoading();
                setLoginLoading(false);
                onLoginSuccess(result);
            }

            @Override
            public void onError(int code, String msg) {
                dismissLoading();
                setLoginLoading(false);
                showToast(msg);
            }
        });
    }

    private void setLoginLoading(boolean show) {
        submitButton.setClickable(!show);
        submitButton.setText(getString(show ? "my_logging_in" : "my_login"));
        setButtonState(submitButton, !show);
    }

    private void onLoginSuccess(UserData userData) {
        MyUserInfo info = new MyUserInfo(userData.getOpenId(),
                userData.getUsername(), userData.getToken(), 0);
        SdkCore.getInstance().onLoginSuccess(activity.getApplicationContext(), info);
        finishHostActivity();
    }

    @Override
    public void onTick(int count) {
        // Each tick disables the code button and shows the remaining count. onPrepare locks the
        // button before the first tick, and onFinish re-enables it with the resend label.
        setButtonState(codeButton, false);
        codeButton.setClickable(false);
        codeButton.setText(PhoneLoginFragment.this.getFormattedString(
                "my_get_code_count_down_text", String.valueOf(count)));
    }

    @Override
    public void onClick(View view) {
        if (RapidClickGuard.isRapidClick()) {
            return;
        }

        if (view.equals(codeButton)) {
            requestSmsCode();
        } else if (view.equals(submitButton)) {
            submitLogin();
        }
    }

    @Override
    public void onFinish() {
        setButtonState(codeButton, true);
        codeButton.setClickable(true);
        codeButton.setText(getString("my_get_code_resend"));
    }

    @Override
    public void onPrepare() {
        codeButton.setClickable(false);
        setButtonState(codeButton, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These values are read back in initData, so the fields and the expected code survive
        // recreation.
        outState.putString(KEY_PHONE, phoneNumber);
        outState.putString(KEY_CODE, smsCode);
        outState.putString(KEY_SERVER_CODE, serverCode);
        super.onSaveInstanceState(outState);
    }

    private static final String TAG = LogUtil.prefixTag(PhoneLoginFragment.class.getSimpleName());
}
