/*
 * Changes the login password using old, new and confirm fields. Every edit in any field re-runs
 * checkInput silently to enable or disable submit. Pressing submit runs it again with tips and, on
 * success, sends oldPsw and newPsw through AccountActions.changePassword. checkInput also copies
 * all three fields into the matching strings, which onSaveInstanceState stores and initData
 * restores.
 */
package com.rensavex.core.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rensavex.common.util.RapidClickGuard;
import com.rensavex.common.util.RegexUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.manager.AccountActions;

/**
 * 修改登录密码
 */
public class ChangeLoginPswFragment extends BaseFragment implements TextWatcher, View
        .OnClickListener {
    public static final String TAG = "ChangeLoginPswFragment";
    private static final String KEY_OLD = "old";
    private static final String KEY_NEW = "new";
    /**
     * These saved-state keys for the three inputs are read back in initData.
     */
    private static final String KEY_CONFIRM = "confirm";
    private EditText oldPswEdit;
    private String oldPsw;
    private EditText newPswEdit;
    private String newPsw;
    private EditText confirmPswEdit;
    private String confirmPsw;
    private Button submitButton;

    @Override
    protected String getLayoutResName() {
        return "my_fragment_change_login_psw";
    }

    @Override
    protected void initData(Bundle bundle) {
        if (bundle != null) {
            oldPsw = bundle.getString(KEY_OLD);
            newPsw = bundle.getString(KEY_NEW);
            confirmPsw = bundle.getString(KEY_CONFIRM);
        } else {
            oldPsw = "";
            newPsw = "";
            confirmPsw = "";
        }
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        oldPswEdit = findChildView(view, "my_old_et");
        // One watcher, this fragment itself, serves all three fields, so an edit in any of them
        // refreshes the submit button.
        oldPswEdit.addTextChangedListener(this);
        newPswEdit = findChildView(view, "my_new_et");
        newPswEdit.addTextChangedListener(this);
        confirmPswEdit = findChildView(view, "my_confirm_et");
        confirmPswEdit.addTextChangedListener(this);
        submitButton = findChildView(view, "my_submit_btn");
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void afterViews(Bundle bundle) {
        oldPswEdit.setText(oldPsw);
        newPswEdit.setText(newPsw);
        confirmPswEdit.setText(confirmPsw);
        // Runs once after the text is restored, so the button matches the restored values.
        updateSubmitButton();
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View view) {
        if (RapidClickGuard.isRapidClick()) {
            return;
        }
        if (view.equals(submitButton)) {
            submit();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateSubmitButton();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void updateSubmitButton() {
        // Skips the check until all three fields are bound, because checkInput reads each of them.
        if (oldPswEdit != null && newPswEdit != null && confirmPswEdit != null) {
            if (checkInput(false)) {
                setButtonState(submitButton, true);
            } else {
                setButtonState(submitButton, false);
            }
        }
    }

    /**
     * 提交密码修改
     */
    private void submit() {
        // Validation runs again with tips so the user sees which field failed; changePsw then uses
        // the values this call stored.
        if (!checkInput(true)) {
            return;
        }
        changePsw();
    }

    /**
     * 检查是否包含非法字符
     *
     * @param str 被检查字符串
     * @return 是否包含非法字符
     */
    private boolean isForbidden(String str) {
        // Matches any string that contains at least one '#', such as "abc#123"; the optional
        // groups allow anything before and after it.
        String regEx = "(.*)?[#]+(.*)?";
        return RegexUtil.matches(regEx, str);
    }

    private void changePsw() {
        showLoading();
        // oldPsw and newPsw hold the values stored by the checkInput call just made in submit.
        AccountActions.changePassword(activity, oldPsw, newPsw, new ResultCallback<Void>() {
            @Override
            public void onError(int err, String msg) {
                dismissLoading();
                showToast(msg);
            }

            @Override
            public void onSuccess(Void inData) {
                dismissLoading();
                // The dialog's button dismisses it and leaves the page, so the change cannot be
                // resubmitted after success.
                showCustomDialog(getString("my_change_login_psw_success"), getString("my_sure"),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exit();
                    }
                });
            }
        });
    }

    /**
     * The checks run in a fixed order and stop at the first failure, so at most one tip is shown.
     * The order is: old length, old characters, new length, '#' in new, new characters, confirm
     * equality, then old differing from new. Both lengths must be 6 to 20 inclusive, so "abc12"
     * fails at 5 characters and a 21-character entry fails too.
     */
    private boolean checkInput(boolean showTip) {
        this.oldPsw = oldPswEdit.getText().toString();
        this.newPsw = newPswEdit.getText().toString();
        this.confirmPsw = confirmPswEdit.getText().toString();
        if (StringUtil.isEmpty(oldPsw) || oldPsw.length() < 6 || oldPsw.length() > 20) {
            if (showTip) {
                showTipDialog(oldPswEdit, getString("my_input_error_old_psw_empty"));
            }
            return false;
        }
        char[] oldPswChar = oldPsw.toCharArray();
        for (char c : oldPswChar) {
            // Any char above 0xFF, such as '中' (0x4E2D), fails, which limits passwords to the
            // Latin-1 range.
            if (c > 0xFF) {
                if (showTip) {
                    showTipDialog(oldPswEdit, getString
                            ("my_input_error_password_format_wrong"));
                }
                return false;
            }
        }
        if (StringUtil.isEmpty(newPsw) || newPsw.length() < 6 || newPsw.length() > 20) {
            if (showTip) {
                showTipDialog(newPswEdit, getString("my_input_error_new_psw_empty"));
            }
            return false;
        }
        // The '#' test comes before the character-range test, so "ab#中cd" reports the
        // forbidden-character tip.
        if (isForbidden(newPsw)) {
            if (showTip) {
                showTipDialog(newPswEdit, getString
                        ("my_input_error_account_forbidden_characters"));
            }
            return false;
        }
        char[] newPswChar = newPsw.toCharArray();
        for (char c : newPswChar) {
            if (c > 0xFF) {
                if (showTip) {
                    showTipDialog(newPswEdit, getString
                            ("my_input_error_password_format_wrong"));

                }
                return false;
            }
        }
        // Confirm is compared exactly, with no trimming, so a trailing space makes it differ.
        if (!newPsw.equals(confirmPsw)) {
            if (showTip) {
                showTipDialog(confirmPswEdit, getString("my_input_error_psw_not_same"));
            }
            return false;
        }
        // This is reached only when new equals confirm, so the tip is anchored on the confirm
        // field.
        if (oldPsw.equals(newPsw)) {
            if (showTip) {
                showTipDialog(confirmPswEdit, getString("my_input_error_need_different_psw"));
            }
            return false;
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_OLD, oldPsw);
        outState.putString(KEY_NEW, newPsw);
        outState.putString(KEY_CONFIRM, confirmPsw);
        super.onSaveInstanceState(outState);
    }
}
