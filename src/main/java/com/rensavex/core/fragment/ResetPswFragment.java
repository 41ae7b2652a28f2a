/*
 * Lets the user choose a new password after the phone and code were verified in the previous step,
 * then resets it on the server. phone and code arrive in the arguments (or the saved bundle) and
 * are never shown. Both password fields use this fragment as their TextWatcher, and each edit
 * re-runs checkInput silently to enable the submit button. Submitting runs the same checks with
 * tips and calls AccountActions.resetPassword. On success it logs out any current session before
 * opening the login screen, and back returns to FindPswFragment.
 */
package com.rensavex.core.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.rensavex.common.util.RapidClickGuard;
import com.rensavex.common.util.RegexUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.activity.LoginActivity;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.manager.AccountActions;
import com.rensavex.core.view.SmallTitleBar;

public class ResetPswFragment extends BaseFragment implements TextWatcher, OnClickListener, SmallTitleBar.SmallTitleBarListener {
    public static final String TAG = "ResetPswFragment";
    /**
     * Public so the caller can put phone and code into the arguments under the same keys that
     * initData reads.
     */
    public static final String phoneKey = "phone";
    public static final String codeKey = "code";
    private static final String newPswKey = "new_psw";
    private static final String newPswConfirmKey = "new_psw_confirm";
    private SmallTitleBar titleBar;
    private Button submitBtn;
    private EditText newPswEt;
    private EditText confirmPswEt;
    private String phone;
    private String code;
    private String newPsw;
    private String newPswConfirm;

    protected String getLayoutResName() {
        return "my_fragment_find_psw_change";
    }

    public String getPageName() {
        return TAG;
    }

    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.phone = savedInstanceState.getString(phoneKey, "");
            this.code = savedInstanceState.getString(codeKey, "");
            this.newPsw = savedInstanceState.getString(newPswKey, "");
            this.newPswConfirm = savedInstanceState.getString(newPswConfirmKey, "");
            return;
        }
        Bundle args = getArguments();
        // Without arguments, phone and code stay empty and are passed to resetPassword as empty
        // strings.
        if (args == null) {
            this.phone = "";
            this.code = "";
        } else {
            this.phone = args.getString(phoneKey, "");
            this.code = args.getString(codeKey, "");
        }
        this.newPsw = "";
        this.newPswConfirm = "";
    }

    protected void initView(View view, Bundle savedInstanceState) {
        this.titleBar = findChildView(view, "my_title_bar");
        this.titleBar.attach(this.activity, this);
        this.titleBar.setLeftIcon("my_title_back").setLeftText(getString("my_reset_psw")).showRightIv(false).hideRightViews();
        this.submitBtn = findChildView(view, "my_submit_btn");
        this.submitBtn.setOnClickListener(this);
        this.newPswEt = findChildView(view, "my_new_et");
        this.newPswEt.addTextChangedListener(this);
        this.confirmPswEt = findChildView(view, "my_confirm_et");
        this.confirmPswEt.addTextChangedListener(this);
    }

    public void onLeftClick() {
        onBackPressed();
    }

    public void onRightClick() {
    }

    protected void afterViews(Bundle savedInstanceState) {
        this.newPswEt.setText(this.newPsw);
        this.confirmPswEt.setText(this.newPswConfirm);
        updateSubmitButton();
    }

    public void onBackPressed() {
        showFragmentByName("FindPswFragment");
    }

    public void onClick(View v) {
        if (!RapidClickGuard.isRapidClick() && v.equals(this.submitBtn)) {
            submitReset();
        }
    }

    /**
     * The password values saved here are the ones checkInput last read from the fields.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(phoneKey, this.phone);
        outState.putString(codeKey, this.code);
        outState.putString(newPswKey, this.newPsw);
        outState.putString(newPswConfirmKey, this.newPswConfirm);
        super.onSaveInstanceState(outState);
    }

    public void onTextChanged(CharSequence cs, int start, int before, int count) {
        updateSubmitButton();
    }

    public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
    }

    public void afterTextChanged(Editable arg0) {
    }

    private void updateSubmitButton() {
        if (this.newPswEt == null || this.confirmPswEt == null) {
            return;
        }
        if (checkInput(false)) {
            setButtonState(this.submitBtn, true);
        } else {
            setButtonState(this.submitBtn, false);
        }
    }

    private boolean containsForbiddenChars(String str) {
        // True when the string contains at least one '#', e.g. "ab#12"; the text on either side
        // may be anything.
        return RegexUtil.matches("(.*)?[#]+(.*)?", str);
    }

    private void gotoLogin() {
        LoginActivity.start(this.activity);
        finishHostActivity();
    }

    private void submitReset() {
        if (checkInput(true)) {
            showLoading();
            // Sends newPsw as checkInput just read it; the confirm value is only compared locally.
            AccountActions.resetPassword(this.activity, this.phone, this.code, this.newPsw, new ResultCallback<Void>() {
                public void onSuccess(Void v) {
                    ResetPswFragment.this.dismissLoading();
                    ResetPswFragment.this.showToast(ResetPswFragment.this.getString("my_reset_psw_success"));
                    ResetPswFragment.this.onResetSuccess();
                }

                public void onError(int errCode, String msg) {
                    ResetPswFragment.this.dismissLoading();
                    ResetPswFragment.this.showToast(msg);
                }
            });
        }
    }

    /**
     * Any logged-in session is ended with a logout that has a null callback, and gotoLogin runs as
     * soon as that call returns.
     */
    private void onResetSuccess() {
        boolean isLogged;
        if (DataManager.getInstance().isLoggedIn(this.activity)) {
            isLogged = true;
        } else {
            isLogged = false;
        }
        if (isLogged) {
            AccountActions.logout(this.activity, null);
        }
        gotoLogin();
    }

    /**
     * Reads both fields into newPsw and newPswConfirm as a side effect, even when called only to
     * update the button. The rules run in order and the first failure wins: non-empty, 6 to 20
     * characters, no '#', only characters up to 255, confirm non-empty, confirm equal. Example:
     * "abc12" fails the length rule, and "abcdef" with confirm "abcdeg" fails only the last rule.
     */
    private boolean checkInput(boolean showTip) {
        this.newPsw = this.newPswEt.getText().toString();
        this.newPswConfirm = this.confirmPswEt.getText().toString();
        if (StringUtil.isEmpty(this.newPsw)) {
            if (showTip) {
                showTipDialog(this.newPswEt, getString("my_input_error_password_empty"));
            }
            return false;
        } else if (this.newPsw.length() < 6 || this.newPsw.length() > 20) {
            if (showTip) {
                showTipDialog(this.newPswEt, getString("my_input_error_password_length_wrong"));
            }
            return false;
        } else if (containsForbiddenChars(this.newPsw)) {
            if (showTip) {
                showTipDialog(this.newPswEt, getString("my_input_error_account_forbidden_characters"));
            }
            return false;
        } else {
            // Only Latin-1 characters are allowed in passwords
            for (char c : this.newPsw.toCharArray()) {
                if (c > 255) {
                    if (showTip) {
                        showTipDialog(this.newPswEt, getString("my_input_error_password_format_wrong"));
                    }
                    return false;
                }
            }
            if (StringUtil.isEmpty(this.newPswConfirm)) {
                if (showTip) {
                    showTipDialog(this.confirmPswEt, getString("my_input_error_password_empty"));
                }
                return false;
            } else if (this.newPsw.equals(this.newPswConfirm)) {
                return true;
            } else {
                if (showTip) {
                    showTipDialog(this.confirmPswEt, getString("my_input_error_psw_not_same"));
                }
                return false;
            }
        }
    }
}
