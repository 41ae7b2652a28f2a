/*
 * Runs the username-and-password login screen. initData adds any credentials stored in preferences
 * to the account cache and keeps only entries that have both a username and a password. afterViews
 * fills in the first kept account and shows the account-list toggle only when such an account
 * exists. Text watchers keep the submit button enabled only while the inputs pass validation, and
 * typing a new username clears the password unless the change came from autofill. Submitting
 * validates again with dialogs, then calls the account login action, and closes the host activity
 * after success.
 */
package com.rensavex.core.fragment;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavex.common.util.RapidClickGuard;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.activity.BindPhoneActivity;
import com.rensavex.core.activity.FindPswActivity;
import com.rensavex.core.activity.RegisterActivity;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.app.AccountCache;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.app.PreferenceStore;
import com.rensavex.core.bean.Account;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.error.ErrorMessages;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.manager.AccountActions;
import com.rensavex.core.manager.SdkCore;
import com.rensavex.core.view.AccountListPopup;
import com.rensavex.open.MyUserInfo;

import java.util.ArrayList;
import java.util.List;

public class AccountLoginFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "AccountLoginFragment";

    // 账号相关
    private AccountCache accountStore;
    private List<Account> savedAccounts;
    private AccountListPopup accountListPopup;
    // 账号栏
    private View accountBar;
    private EditText accountInput, passwordInput;

    private Button submitButton;
    private TextView sdkVersionText, registerButton, phoneLoginButton, forgetPasswordButton;
    private ImageView accountListIcon, registerIcon, phoneLoginIcon;
    /**
     * Set just before code fills the account field, so the next onAccountChanged skips clearing
     * the password. That call resets the flag to false right away, so it only ever covers one
     * change.
     */
    private boolean accountAutoFilled;

    @Override
    protected String getLayoutResName() {
        return "my_fragment_login_by_account";
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadSavedAccount();
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {

        sdkVersionText = findChildView(rootView, "my_sdk_version_tv");

        registerIcon = findChildView(rootView, "my_register_iv");
        registerIcon.setOnClickListener(this);
        registerButton = findChildView(rootView, "my_register_btn");
        registerButton.setOnClickListener(this);
        phoneLoginButton = findChildView(rootView, "my_phone_login_btn");
        phoneLoginButton.setOnClickListener(this);
        phoneLoginIcon = findChildView(rootView, "my_phone_login_iv");
        phoneLoginIcon.setOnClickListener(this);
        forgetPasswordButton = findChildView(rootView, "my_forget_password_btn");
        forgetPasswordButton.setOnClickListener(this);

        accountListIcon = findChildView(rootView, "my_account_list_iv");
        accountListIcon.setOnClickListener(this);

        accountBar = findChildView(rootView, "my_account_bar");

        accountInput = findChildView(rootView, "my_account_et");
        // onTextChanged also fires for setText calls made by code, not just for typing. That is
        // why accountAutoFilled is set before any automatic fill.
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onAccountChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordInput = findChildView(rootView, "my_password_et");
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onPasswordChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        submitButton = findChildView(rootView, "my_submit_btn");
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void afterViews(Bundle savedInstanceState) {
        sdkVersionText.setText(AppContext.getVersionName(activity));

        String registerBtnStr = DataManager.getInstance().getInitData(activity).getRegBtnText();
        if (!StringUtil.isEmpty(registerBtnStr)) {
            registerButton.setText(registerBtnStr);
        }

        // Only the first cached account is filled in, in whatever order AccountCache returns after
        // filtering.
        if (null != savedAccounts && !savedAccounts.isEmpty()) {
            // Set before the account text is filled, so the account watcher skips its
            // password-clearing step. The password is then filled right after.
            accountAutoFilled = true;
            accountInput.setText(savedAccounts.get(0).getUsername());
            passwordInput.setText(savedAccounts.get(0).getPassword());
            // Moves the cursor to the end of the account text, so further typing adds to the
            // filled-in name instead of going in front of it.
            moveCursorToEnd(accountInput);

            showView(accountListIcon);
        }else {
            setViewHidden(accountListIcon, true);
        }

        // The watchers already update the button for filled-in values. This call also covers the
        // case where no account exists and no setText ever runs.
        updateLoginButton();
    }

    private void loadSavedAccount() {
        // 加载已保存的账号
        accountStore = new AccountCache(activity);
        // Credentials from preferences are added to the cache only when both values are non-empty.
        // For example, a saved username with a blank password is skipped.
        String accountValue = PreferenceStore.getInstance(activity).getString("username", "");
        String passwordValue = PreferenceStore.getInstance(activity).getString("password", "");
        if (!StringUtil.isEmpty(accountValue) && !StringUtil.isEmpty(passwordValue)) {
            accountStore.saveAccount(new Account(accountValue, passwordValue, "", 1));
        }
        refreshAccountList();
    }

    private void refreshAccountList() {
        // Replaces the list instead of editing it, so an open popup must be given the new list
        // through setAccounts after any removal.
        savedAccounts = filterValidAccounts(accountStore.getAccounts());
    }

    private void showAccountPopup() {
        // The list is read again each time the popup opens, so it reflects accounts added or
        // removed since the screen appeared.
        hideKeyboard();
        refreshAccountList();

        accountListPopup = new AccountListPopup(activity, accountBar, savedAccounts, new AccountListPopup.AccountPopupListener() {
            @Override
            public void onAccountSelected(Account account) {
                // A selection that lacks a username or a password fills nothing, but it still
                // closes the popup.
                if (null != account && !StringUtil.isEmpty(account.getUsername()) && !StringUtil.isEmpty(account.getPassword())) {
                    accountAutoFilled = true;
                    accountInput.setText(account.getUsername());
                    passwordInput.setText(account.getPassword());
                    moveCursorToEnd(accountInput);
                }
                accountListPopup.dismiss();
                // Cleared so the next showAccountPopup builds a fresh popup.
                accountListPopup = null;
            }

            @Override
            public void onAccountDeleted(Account account) {
                String tipMsg = getFormattedString("my_delete_account_tip", account.getUsername());
                SpannableString spannableString = StringUtil.highlight(tipMsg, account.getUsername(), ResourceUtil.getColor(activity, "my_purple_8370fd"));
                showConfirmDialogWithText(spannableString, getString("my_sure"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removal is keyed on the username alone. The cache is then read again and
                        // the open popup is refreshed with the new list.
                        accountStore.removeAccount(account.getUsername());
                        refreshAccountList();
                        accountListPopup.setAccounts(savedAccounts);
                        dialog.dismiss();
                    }
                }, getString("my_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onDismiss() {
                animateListIcon(false);
            }

            @Override
            public void onPrepare() {
                // onPrepare and onDismiss rotate the arrow icon one way and then back, so its
                // direction follows whether the popup is open.
                animateListIcon(true);
            }
        });

        accountListPopup.show();
    }

    /**
     * Rotates accountListIcon over 300 ms: 0 to 180 degrees when showing, 180 to 0 when hiding, so
     * each animation starts where the last one ended. The initial zero values are always
     * overwritten by one of the two branches.
     */
    private void animateListIcon(boolean isShow) {
        float startDegrees = 0, endDegrees = 0;
        if (isShow) {
            startDegrees = 0;
            endDegrees = 180;
        }else {
            startDegrees = 180;
            endDegrees = 0;
        }

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(accountListIcon, "rotation", new float[]{startDegrees, endDegrees});
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    private void login() {
        String username = accountInput.getText().toString();
        String password = passwordInput.getText().toString();

        // Validation with dialogs turned on. The first rule that fails shows its tip and stops the
        // login here.
        if (!validateInput(username, password, true)) {
            return;
        }

        // Disables and relabels the button before the request, so repeated taps cannot start a
        // second login while this one is pending.
        setLoginInProgress(true);
        showLoading();

        // 登录
        AccountActions.loginByAccount(activity, username, password, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // The success data is cast to UserData, so the login action must deliver that
                // type.
                handleLoginSuccess((UserData)data);
            }

            @Override
            public void onError(int errCode, String msg) {
                dismissLoading();
                setLoginInProgress(false);

                // Only a wrong-password error clears the stored password and the field. Any other
                // error keeps both and just shows the message.
                if (errCode == ErrorMessages.PASSWORD_ERROR) {
                    // 清除已保存的密码
                    PreferenceStore.getInstance(activity).putEncodedString("password", "");
                    // setLoginInProgress(false) has just enabled the button. Clearing the field
                    // fires onPasswordChanged, which checks the input again and disables the
                    // button, since an empty password fails validation.
                    passwordInput.setText("");
                }
                showToast(msg, true);
            }

            private void handleLoginSuccess(UserData userInfo) {
                dismissLoading();
                setLoginInProgress(false);
                onLoginSucceeded(userInfo);
            }
        });
    }

    /**
     * Ending progress enables the button whether or not the input is valid. Validation is applied
     * again only on the next text change.
     */
    private void setLoginInProgress(boolean isInProgress) {
        submitButton.setClickable(!isInProgress);
        submitButton.setText(getString(isInProgress ? "my_logging_in" :"my_login"));
        setButtonState(submitButton, !isInProgress);
    }

    private void onLoginSucceeded(UserData infoData) {
        // Phone binding opens only when the server asks for it and no phone is bound yet. On that
        // path this method does not report login success to SdkCore.
        if (infoData.isShowBindPhone() && !infoData.isBoundPhone()) {
            BindPhoneActivity.start(activity, false);
        }else {
            MyUserInfo myUserInfo = new MyUserInfo(
                    infoData.getOpenId(), infoData.getUsername(), infoData.getToken(), 0);
            SdkCore.getInstance().onLoginSuccess(activity, myUserInfo);
        }

        // The host activity closes on both paths.
        finishHostActivity();
    }

    private void openFindPassword() {
        FindPswActivity.start(activity);
        finishHostActivity();
    }

    private void openPhoneLogin() {
        // Phone login stays in the same host by switching fragments. Register and find-password
        // instead start new activities and close this one.
        showFragmentByName("PhoneLoginFragment");
    }

    private void openRegister() {
        RegisterActivity.start(activity);
        finishHostActivity();
    }

    private void onAccountChanged() {
        // When the user edits the account, the password is cleared, so a remembered password is
        // not sent with a different username. Autofill skips this step once.
        if (!accountAutoFilled) {
            passwordInput.setText("");
        }
        accountAutoFilled = false;
        updateLoginButton();
    }

    private void onPasswordChanged() {
        updateLoginButton();
    }


    private void updateLoginButton() {
        // Returns early until all three views exist, because the account watcher is registered
        // before passwordInput and submitButton are looked up.
        if (null == accountInput || null == passwordInput || null == submitButton) {
            return;
        }
        String username = accountInput.getText().toString();
        String password = passwordInput.getText().toString();

        // Validates silently here, so typing never opens dialogs.
        if (!validateInput(username, password, false)) {
            setButtonState(submitButton, false);
        } else {
            setButtonState(submitButton, true);
        }
    }

    /**
     * Builds a new list with only the accounts that have both a non-empty username and password. A
     * null or empty input gives an empty list, never null.
     */
    private List<Account> filterValidAccounts(List<Account> accounts) {
        List<Account> validAccounts = new ArrayList<Account>();
        if (null != accounts && !accounts.isEmpty()) {
            for (Account account : accounts) {
                if (!StringUtil.isEmpty(account.getUsername()) && !StringUtil.isEmpty(account.getPassword())) {
                    validAccounts.add(account);
                }
            }
        }
        return validAccounts;
    }

    private void moveCursorToEnd(EditText editText) {
        if (null == editText) {
            return;
        }
        Editable editable = editText.getText();
        Selection.setSelection(editable, editable.length());
    }

    /**
     * Checks the rules in a fixed order and stops at the first failure: account not empty, account
     * at least 6 characters, password not empty, password 6 to 20 characters, then every password
     * character at or below 0xFF. For example, account "abcde" fails on length before the password
     * is looked at. When showDialog is true, the failing field gets its tip dialog.
     */
    private boolean validateInput(String accountStr, String psw, boolean showDialog) {
        if (StringUtil.isEmpty(accountStr)) {
            if (showDialog) {
                showTipDialog(accountInput, getString("my_input_error_account_empty"));
            }
            return false;
        } else if (accountStr.length() < 6) {
            if (showDialog) {
                showTipDialog(accountInput, getString("my_input_error_account_length_wrong"));
            }
            return false;
        } else if (StringUtil.isEmpty(psw)) {
            if (showDialog) {
                showTipDialog(passwordInput, getString("my_input_error_password_empty"));
            }
            return false;
        } else if (psw.length() < 6 || psw.length() > 20) {
            if (showDialog) {
                showTipDialog(passwordInput, getString("my_input_error_password_length_wrong"));
            }
            return false;
        } else {
            char[] psws = psw.toCharArray();
            for (char c : psws) {
                // Characters above U+00FF are rejected, including CJK characters and emoji
                // surrogate halves. Latin-1 letters such as "ä" (0xE4) pass.
                if (c > 0x00FF) {
                    if (showDialog) {
                        showTipDialog(passwordInput, getString("my_input_error_password_format_wrong"));
                    }
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public void onBackPressed() {
        // Tells SdkCore the login was cancelled before leaving.
        SdkCore.getInstance().callbackLoginCancel();
        exit();
    }

    @Override
    public void onClick(View view) {
        // Taps that come in quick succession are dropped, so a double tap cannot start two logins
        // or open two activities.
        if(RapidClickGuard.isRapidClick()){
            return;
        }

        // Register and phone login each have a text view and an icon that lead to the same action.
        if (view.equals(registerButton) || view.equals(registerIcon)) {
            openRegister();
        }else if (view.equals(phoneLoginButton) || view.equals(phoneLoginIcon)) {
            openPhoneLogin();
        }else if (view.equals(forgetPasswordButton)) {
            openFindPassword();
        }else if (view.equals(accountListIcon)) {
            showAccountPopup();
        }else if (view.equals(submitButton)) {
            login();
        }
    }
}
