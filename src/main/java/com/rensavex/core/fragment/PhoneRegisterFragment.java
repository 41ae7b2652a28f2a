/*
 * Runs the phone-number sign-up screen. The user enters a mobile number and requests an SMS code,
 * then types the code back. Once the code matches the one the server returned and the agreement
 * box is ticked, submitting creates the account and moves on to setting a password. Two text
 * watchers re-run checkInput silently on every keystroke to enable or disable the code and submit
 * buttons, while clicks run the same checks with tips shown. phone, code and serverCode survive
 * recreation through the saved-state bundle and are written back into the inputs in afterViews.
 * The shared CountdownTimer singleton drives the resend button through onPrepare, onTick and
 * onFinish after a code is sent.
 */
package com.rensavex.core.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavex.common.util.RapidClickGuard;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.activity.CommonWebActivity;
import com.rensavex.core.activity.LoginActivity;
import com.rensavex.core.activity.SetPswActivity;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.app.CountdownTimer;
import com.rensavex.core.bean.CodeBean;
import com.rensavex.core.bean.LoginBean;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.data.GlobalData;
import com.rensavex.core.manager.AccountActions;
import com.rensavex.core.manager.SdkCore;
import com.rensavex.core.view.SmallTitleBar;

public class PhoneRegisterFragment extends BaseFragment implements OnClickListener, CountdownTimer.CountdownListener, SmallTitleBar.SmallTitleBarListener {
    public static final String TAG = "PhoneRegisterFragment";
    /**
     * Bundle keys written in onSaveInstanceState and read back in initData; both sides must use
     * the same names or the restored values fall back to empty strings.
     */
    private static final String savePhoneKey = "save_phone";
    private static final String saveCodeKey = "save_code";

    private static final String serverCodeKey = "server_code";

    private SmallTitleBar titleBar;
    private TextView sdkVersionTv;
    private View titleLogo;
    private View otherBar;
    private TextView uaTv;
    private ImageView uaIv;
    private TextView uaBtn;
    private TextView gotoLoginBtn;
    private ImageView gotoLoginIv;
    private TextView accountRegisterBtn;
    private ImageView accountRegisterIv;
    private Button codeButton;
    private Button submitButton;
    private EditText phoneInput;
    private EditText codeInput;

    private String phone;
    private String code;
    /**
     * Code returned by the last successful sendPhoneCode call. It is cleared before each new
     * request, and since an empty typed code is rejected earlier in checkInput, an empty
     * serverCode never matches anything.
     */
    private String serverCode;
    /**
     * Set to true in initData and not saved in the bundle, so it is ticked again after recreation;
     * only toggleAgreement flips it.
     */
    private boolean agreed;
    private String registerText;
    /**
     * When true, the screen shows the title bar instead of the logo and other bar, and back goes
     * to account registration instead of cancelling login.
     */
    private boolean quickRegister;

    @Override
    protected String getLayoutResName() {
        return "my_fragment_register_by_phone";
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        this.agreed = true;
        GlobalData globalData = DataManager.getInstance().getGlobalData(this.activity);
        this.quickRegister = globalData.getInitData().isShowQuickRegister();
        this.registerText = globalData.getInitData().getRegBtnText();
        // Falls back to the local string resource when init data carries no label for the register
        // button.
        if (StringUtil.isEmpty(this.registerText)) {
            this.registerText = getString("my_quick_register");
        }
        // On recreation the saved values are restored and the empty defaults below are skipped; a
        // missing key yields an empty string, never null.
        if (savedInstanceState != null) {
            this.phone = savedInstanceState.getString(savePhoneKey, "");
            this.code = savedInstanceState.getString(saveCodeKey, "");
            this.serverCode = savedInstanceState.getString(serverCodeKey, "");
            return;
        }
        this.phone = "";
        this.code = "";
        this.serverCode = "";
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        this.titleBar = findChildView(view, "my_title_bar");
        this.titleBar.attach(this.activity, this);
        this.titleBar.setLeftVisible(true).setLeftIcon("my_title_back").setLeftText(getString("my_phone_register")).showRightIv(false).hideRightViews();
        this.sdkVersionTv = findChildView(view, "my_sdk_version_tv");
        this.titleLogo = findChildView(view, "my_title_logo");
        this.otherBar = findChildView(view, "my_other_bar");
        this.uaTv = findChildView(view, "my_ua_tv");
        this.uaTv.setOnClickListener(this);
        this.uaIv = findChildView(view, "my_ua_iv");
        this.uaIv.setOnClickListener(this);
        this.uaBtn = findChildView(view, "my_ua_btn");
        this.uaBtn.setOnClickListener(this);
        this.gotoLoginBtn = findChildView(view, "my_goto_login_btn");
        this.gotoLoginBtn.setOnClickListener(this);
        this.gotoLoginIv = findChildView(view, "my_goto_login_iv");
        this.gotoLoginIv.setOnClickListener(this);
        this.accountRegisterBtn = findChildView(view, "my_account_register_btn");
        this.accountRegisterBtn.setOnClickListener(this);
        this.accountRegisterIv = findChildView(view, "my_account_register_iv");
        this.accountRegisterIv.setOnClickListener(this);
        this.codeButton = findChildView(view, "my_code_btn");
        this.codeButton.setOnClickListener(this);
        this.submitButton = findChildView(view, "my_submit_btn");
        this.submitButton.setOnClickListener(this);
        this.phoneInput = findChildView(view, "my_phone_et");
        // Every edit to the number re-evaluates whether the code button may be enabled.
        this.phoneInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                PhoneRegisterFragment.this.updateCodeButton();
            }

            public void afterTextChanged(Editable s) {
            }
        });
        this.codeInput = findChildView(view, "my_code_et");
        // Each edit to the code re-checks only the submit button; checkInput(true, ...) does not
        // look at the phone field.
        this.codeInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                PhoneRegisterFragment.this.updateSubmitButton();
                // Verification code fully typed in
                if (StringUtil.length(s) == 5) {
                    PhoneRegisterFragment.this.hideKeyboard();
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void onLeftClick() {
        onBackPressed();
    }

    public void onRightClick() {
    }

    /**
     * Runs after initView, so every view field is bound before the restored text and the button
     * states are applied.
     */
    protected void afterViews(Bundle savedInstanceState) {
        if (this.quickRegister) {
            setViewHidden(this.titleLogo, true);
            setViewHidden(this.otherBar, true);
            showView(this.titleBar);
        } else {
            setViewHidden(this.titleBar, true);
            showView(this.titleLogo);
            showView(this.otherBar);
        }
        this.accountRegisterBtn.setText(this.registerText);
        this.sdkVersionTv.setText(AppContext.getVersionName(this.activity));
        this.phoneInput.setText(this.phone);
        this.codeInput.setText(this.code);
        updateCodeButton();
        updateSubmitButton();
        // Registers this fragment with the shared CountdownTimer singleton, the same listener that
        // startCountDown passes to start().
        addCountDownListener();
    }

    /**
     * In quick-register mode, back returns to the account registration page; otherwise it reports
     * a login cancel to SdkCore and closes.
     */
    public void onBackPressed() {
        if (this.quickRegister) {
            gotoAccountRegister();
            return;
        }
        SdkCore.getInstance().callbackLoginCancel();
        exit();
    }

    public void onClick(View v) {
        // Drops taps that RapidClickGuard reports as too close to the previous one, so a double
        // tap does not send two requests.
        if (RapidClickGuard.isRapidClick()) {
            return;
        }
        if (v.equals(this.gotoLoginBtn) || v.equals(this.gotoLoginIv)) {
            gotoLogin();
        } else if (v.equals(this.accountRegisterBtn) || v.equals(this.accountRegisterIv)) {
            gotoAccountRegister();
        } else if (v.equals(this.codeButton)) {
            requestSmsCode();
        } else if (v.equals(this.submitButton)) {
            submitRegister();
        } else if (v.equals(this.uaTv) || v.equals(this.uaIv)) {
            toggleAgreement();
        } else if (v.equals(this.uaBtn)) {
            openUserAgreement();
        }
    }

    private void addCountDownListener() {
        CountdownTimer.getInstance().setListener(this);
    }

    /**
     * Counts down from 60 with this fragment as listener, so onPrepare, onTick and onFinish update
     * the code button.
     */
    private void startCountDown() {
        CountdownTimer.getInstance().start(60, this);
    }

    private void stopCountDown() {
        CountdownTimer.getInstance().stop();
    }

    private void updateAgreementIcon() {
        this.uaIv.setImageResource(getDrawableRes(this.agreed ? "my_checkbox_checked" : "my_checkbox_unchecked"));
    }

    private void toggleAgreement() {
        this.agreed = !this.agreed;
        updateAgreementIcon();
        updateSubmitButton();
    }

    private void openUserAgreement() {
        CommonWebActivity.start(this.activity, getString("my_user_agreement_title"), DataManager.getInstance().getInitData(this.activity).getUserAgreementUrl(), true);
    }

    /**
     * Validates either the code (checkCode true) or the phone number (checkCode false), never
     * both, then requires the agreement box in both modes. With showTip false it only returns the
     * verdict, which the button updaters use on every keystroke; with showTip true the first
     * failing rule shows a dialog or toast.
     */
    private boolean checkInput(boolean checkCode, boolean showTip) {
        String tempPhone;
        if (checkCode) {
            String tempCode = this.codeInput.getText().toString().trim();
            if (StringUtil.isEmpty(tempCode)) {
                if (showTip) {
                    showTipDialog(this.codeInput, getString("my_input_error_code_empty"));
                }
                return false;
            } else if (!tempCode.equals(this.serverCode)) {
                if (showTip) {
                    showTipDialog(this.codeInput, getString("my_input_error_code_wrong"));
                }
                return false;
            }
        } else {
            tempPhone = this.phoneInput.getText().toString();
            if (StringUtil.isEmpty(tempPhone)) {
                if (showTip) {
                    showTipDialog(this.phoneInput, getString("my_input_error_phone_empty"));
                }
                return false;
            } else if (tempPhone.length() != 11 || !tempPhone.startsWith("1")) {
                if (showTip) {
                    showTipDialog(this.phoneInput, getString("my_input_error_phone_format_wrong"));
                }
                return false;
            }
        }
        // Reached only after the chosen field passed, so the agreement tip never hides an input
        // error.
        if (this.agreed) {
            return true;
        }
        if (showTip) {
            showToast(getString("my_user_agreement_tip"));
        }
        return false;
    }

    private void updateSubmitButton() {
        // Guards calls that arrive before initView has bound these views.
        if (this.phoneInput == null || this.codeInput == null || this.submitButton == null) {
            return;
        }
        if (checkInput(true, false)) {
            setButtonState(this.submitButton, true);
        } else {
            setButtonState(this.submitButton, false);
        }
    }

    private void updateCodeButton() {
        if (this.phoneInput == null) {
            return;
        }
        if (checkInput(false, false)) {
            setButtonState(this.codeButton, true);
        } else {
            setButtonState(this.codeButton, false);
        }
    }

    private void gotoLogin() {
        LoginActivity.start(this.activity);
        exit();
    }

    private void requestSmsCode() {
        if (checkInput(false, true)) {
            // The number is captured at request time, and submitRegister sends this captured value
            // rather than the current input text.
            this.phone = this.phoneInput.getText().toString();
            // Clearing the previous code keeps submit disabled until the new response arrives.
            this.serverCode = "";
            showLoading();
            AccountActions.sendPhoneCode(this.activity, 0L, "", "", this.phone, 5, new ResultCallback<CodeBean>() {
                public void onSuccess(CodeBean result) {
                    PhoneRegisterFragment.this.dismissLoading();
                    PhoneRegisterFragment.this.serverCode = result.getCode();
                    // The toast shows the number through StringUtil.mask with 4 and 4. The
                    // countdown starts only on success, so a failed request leaves the button
                    // usable.
                    PhoneRegisterFragment.this.showToast(PhoneRegisterFragment.this.getFormattedString("my_get_code_success", StringUtil.mask(PhoneRegisterFragment.this.phone, 4, 4)));
                    PhoneRegisterFragment.this.startCountDown();
                }

                public void onError(int errCode, String msg) {
                    PhoneRegisterFragment.this.dismissLoading();
                    PhoneRegisterFragment.this.showToast(msg);
                }
            });
        }
    }

    /**
     * Sends the number saved by the last code request with the trimmed code. The countdown is
     * stopped only on success, so a failed check keeps the resend timer running.
     */
    private void submitRegister() {
        if (checkInput(true, true)) {
            this.code = this.codeInput.getText().toString().trim();
            showLoading();
            AccountActions.checkPhoneRegisterCode(this.activity, this.phone, this.code, new ResultCallback<LoginBean>() {
                public void onSuccess(LoginBean result) {
                    PhoneRegisterFragment.this.stopCountDown();
                    PhoneRegisterFragment.this.dismissLoading();
                    PhoneRegisterFragment.this.onLoginSuccess(result);
                }

                public void onError(int errCode, String msg) {
                    PhoneRegisterFragment.this.dismissLoading();
                    PhoneRegisterFragment.this.showToast(msg);
                }
            });
        }
    }

    /**
     * Opens the set-password screen with the returned user id and username, then closes the host
     * activity.
     */
    private void onLoginSuccess(LoginBean bean) {
        SetPswActivity.start(this.activity, bean.getUserId(), bean.getUsername());
        finishHostActivity();
    }

    private void gotoAccountRegister() {
        showFragmentByName("AccountRegisterFragment");
    }

    /**
     * Called for each second of the countdown. The button is both styled disabled and made
     * unclickable, and its label shows the seconds left.
     */
    public void onTick(int seconds) {
        setButtonState(this.codeButton, false);
        this.codeButton.setClickable(false);
        this.codeButton.setText(getFormattedString("my_get_code_count_down_text", String.valueOf(seconds)));
    }

    public void onPrepare() {
        this.codeButton.setClickable(false);
        setButtonState(this.codeButton, false);
    }

    /**
     * Re-enables the button with a resend label even if the phone field is now invalid; a click
     * then still runs checkInput with tips.
     */
    public void onFinish() {
        setButtonState(this.codeButton, true);
        this.codeButton.setClickable(true);
        this.codeButton.setText(getString("my_get_code_resend"));
    }

    /**
     * Saves the fields, not the views' text. code is only updated in submitRegister, so a code
     * typed but never submitted is saved as its previous value.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(serverCodeKey, this.serverCode);
        outState.putString(savePhoneKey, this.phone);
        outState.putString(saveCodeKey, this.code);
        super.onSaveInstanceState(outState);
    }
}
