/*
 * Lets a user, given an id and a name, set an account name and password. It then registers the
 * account through AccountActions.registerPhoneAccount and reports the login to SdkCore. The name
 * arrives in the launch Intent, can be replaced through MySetAccountNameDialog, and is read back
 * from the TextView at submit time. checkInput validates both fields: silently on each password
 * edit and after a name change, to enable or disable the submit button, and with popups on submit.
 * Name, password and user id survive recreation through the saved Bundle; the back key and title
 * bar buttons do nothing, so the page closes only after a successful registration.
 */
package com.rensavex.core.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.RapidClickGuard;
import com.rensavex.common.util.RegexUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.manager.AccountActions;
import com.rensavex.core.manager.SdkCore;
import com.rensavex.core.view.MySetAccountNameDialog;
import com.rensavex.core.view.SmallTitleBar;
import com.rensavex.open.MyUserInfo;

/**
 * 设置密码页.
 * 
 */
public class SetPswActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        SmallTitleBar.SmallTitleBarListener {

    private static final String TAG = LogUtil.prefixTag("SetPswActivity");

    /**
     * These keys serve both as Intent extras written by start and as keys in the saved-state
     * Bundle.
     */
    public static final String KEY_USERNAME = "username";

    public static final String KEY_PASSWORD = "password";

    public static final String KEY_USER_ID = "userid";

    private SmallTitleBar mTitleBar;

    private TextView mAccountTv;

    private ImageView mEditAccountBtn;

    private EditText mPasswordEt;

    private ImageView mShowPasswordBtn;

    private Button mSubmitBtn;

    /** 用户名 */
    private String mUsername;

    /** 用户密码 */
    private String mPassword;

    /** 用户id */
    private long mUserId;

    /** 密码输入框是否可见 */
    private boolean mPasswordVisibility;

    /**
     * Only the id and name are passed; the password field starts empty.
     */
    public static void start(Context context, long userid, String username) {
        Intent intent = new Intent(context, SetPswActivity.class);
        intent.putExtra(KEY_USER_ID, userid);
        intent.putExtra(KEY_USERNAME, username);
        AppContext.startActivityByIntent(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // readArguments must run before initViews and initData, because initData fills the views
        // from the fields it sets.
        setContentView(getLayoutRes("my_activity_set_psw"));
        readArguments(savedInstanceState);
        initViews();
        initData();
    }

    private void initViews() {
        mTitleBar = findView("my_title_bar");
        mTitleBar.attach(this, this);
        mTitleBar.setLeftIvVisible(false).setLeftText(getString("my_set_psw")).showRightIv(false)
                .hideRightViews();

        mAccountTv = findView("my_account_tv");

        mEditAccountBtn = findView("my_edit_account_btn");
        mEditAccountBtn.setOnClickListener(this);

        mPasswordEt = findView("my_password_et");
        mPasswordEt.addTextChangedListener(this);

        mShowPasswordBtn = findView("my_show_password_cb");
        mShowPasswordBtn.setOnClickListener(this);

        mSubmitBtn = findView("my_submit_btn");
        mSubmitBtn.setOnClickListener(this);
    }

    private void initData() {
        mAccountTv.setText(mUsername);
        // mPassword is set only from saved state, so on a fresh start the password field stays
        // empty.
        if (!StringUtil.isEmpty(mPassword)) {
            mPasswordEt.setText(mPassword);
        }

        // Applies the hidden-password input type to any restored text, then sets the submit button
        // for the restored values.
        updatePasswordVisibility();
        updateSubmitState();
    }

    private void readArguments(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // A missing extra gives user id 0 and a null name.
            mUserId = getIntent().getLongExtra(KEY_USER_ID, 0);
            mUsername = getIntent().getStringExtra(KEY_USERNAME);
        }

        // Saved state, when present, overrides the Intent values, so a name edited through the
        // dialog is kept.
        if (savedInstanceState != null) {
            mUserId = savedInstanceState.getLong(KEY_USER_ID);
            mUsername = savedInstanceState.getString(KEY_USERNAME);
            mPassword = savedInstanceState.getString(KEY_PASSWORD);
        }

        // Visibility is not saved, so the password is hidden again after recreation.
        mPasswordVisibility = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong(KEY_USER_ID, mUserId);
        // Reads from the views rather than the fields, which captures an edited name and the typed
        // password.
        outState.putString(KEY_USERNAME, mAccountTv.getText().toString());
        outState.putString(KEY_PASSWORD, mPasswordEt.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Re-evaluated on each keystroke, without popups.
        updateSubmitState();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void updateSubmitState() {
        // Returns early if called before initViews has bound the views.
        if (mAccountTv == null || mPasswordEt == null) {
            return;
        }

        if (checkInput(false)) {
            setButtonEnabled(mSubmitBtn, true);
        } else {
            setButtonEnabled(mSubmitBtn, false);
        }
    }

    @Override
    public void onClick(View v) {
        if (RapidClickGuard.isRapidClick()) {
            return;
        }

        if (v.equals(mEditAccountBtn)) {
            showAccountNameDialog();
        } else if (v.equals(mSubmitBtn)) {
            onSubmit();
        } else if (v.equals(mShowPasswordBtn)) {
            mPasswordVisibility = !mPasswordVisibility;
            updatePasswordVisibility();
        }
    }

    /**
     * 切换显示或隐藏密码.
     */
    private void updatePasswordVisibility() {
        // The toggle icon is updated before the null check on mPasswordEt.
        mShowPasswordBtn.setImageResource(getDrawableRes(mPasswordVisibility ? "my_show_psw_iv"
                : "my_hide_psw_iv"));
        if (mPasswordEt == null) {
            return;
        }

        if (mPasswordVisibility) {
            mPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mPasswordEt
                    .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        Editable text = mPasswordEt.getText();
        // Places the cursor after the last character once the input type has changed.
        Selection.setSelection(text, text.length());
    }

    /**
     * 显示账号修改弹窗.
     */
    private void showAccountNameDialog() {
        MySetAccountNameDialog.show(this, new MySetAccountNameDialog.OnAccountNameListener() {
            @Override
            public void onAccountNameEntered(String name) {
                // An empty name from the dialog keeps the current one; the button state is checked
                // again either way.
                if (!StringUtil.isEmpty(name)) {
                    mAccountTv.setText(name);
                }
                updateSubmitState();
            }
        });
    }

    @Override
    public void onLeftClick() {

    }

    @Override
    public void onRightClick() {

    }

    /**
     * 点击“提交”的逻辑.
     */
    private void onSubmit() {
        // 开始提交
        doSubmit();
    }

    private void doSubmit() {
        // Validation is repeated with popups so the user sees which field fails.
        if (!checkInput(true)) {
            return;
        }

        String username, password;
        username = mAccountTv.getText().toString();
        password = mPasswordEt.getText().toString();

        showLoading();
        // Sends the id from the launch Intent with the chosen name and password.
        AccountActions.registerPhoneAccount(this, mUserId, username, password,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        handleUser((UserData) data);
                    }

                    public void handleUser(UserData data) {
                        dismissLoading();
                        onLoginSuccess(data);
                    }

                    @Override
                    public void onError(int code, String data) {
                        dismissLoading();
                        showToast(data);
                    }
                });
    }

    /**
     * 字符串中是否包含禁用的字符.
     * 
     * @return true包含；false不包含
     */
    private boolean containsForbiddenChars(String src) {
        // The pattern describes text with at least one '#' anywhere, so a password such as
        // 'ab#123' is rejected by checkInput.
        return RegexUtil.matches("(.*)?[#]+(.*)?", src);
    }

    /**
     * 字符串中是否符合账号规则.
     * 
     * @param data 字符串
     * @return true代表符合；false代表不符合
     */
    private boolean isAccountValid(String data) {
        if (StringUtil.isEmpty(data)) {
            return false;
        }

        // 账号必须包含字母
        if (!RegexUtil.containsLetter(data)) {
            LogUtil.error(TAG, "isAccountValid ... 字符串不包含字母");
            return false;
        }

        return true;
    }

    private void onLoginSuccess(UserData data) {
        // Builds the login info from the returned UserData; once SdkCore is notified, the page
        // closes through finishIfAlive.
        MyUserInfo info = new MyUserInfo(data.getOpenId(),
                data.getUsername(), data.getToken(), 2);
        SdkCore.getInstance().onLoginSuccess(getApplicationContext(), info);
        finishIfAlive();
    }

    /**
     * 检测输入的内容.
     * 
     * @param tipMode true表示给出提示让用户知道哪里不符合要求；false为仅仅检测是否符合要求
     * @return true表示所有输入符合条件；false表示信息不完整或者有不符合条件
     */
    private boolean checkInput(boolean tipMode) {
        // Checks stop at the first failure, in this order: name empty, name under six characters,
        // name without a letter, password empty, password outside 6 to 20 characters, password
        // containing '#', password with a character above 0xFF. Only that first failure gets a
        // popup.
        String s = mAccountTv.getText().toString();
        if (StringUtil.isEmpty(s)) {
            if (tipMode) {
                showPopup(mAccountTv, getString("my_input_error_account_empty"));
            }
            return false;
        }

        // Example: the name 'abc12' (5 characters) fails here, while '123456' passes this check
        // but fails the letter check below.
        if (s.length() < 6) {
            if (tipMode) {
                showPopup(mAccountTv, getString("my_input_error_account_length_wrong"));
            }
            return false;
        }

        if (!isAccountValid(s)) {
            if (tipMode) {
                showPopup(mAccountTv, getString("my_input_error_account_format_tip"));
            }
            return false;
        }

        s = mPasswordEt.getText().toString();
        if (StringUtil.isEmpty(s)) {
            if (tipMode) {
                showPopup(mPasswordEt, getString("my_input_error_password_empty"));
            }
            return false;
        }

        // The bounds are inclusive: 6 and 20 characters pass, while 5 and 21 fail.
        if (s.length() < 6 || s.length() > 20) {
            if (tipMode) {
                showPopup(mPasswordEt, getString("my_input_error_password_length_wrong"));
            }
            return false;
        }
        if (containsForbiddenChars(s)) {
            if (tipMode) {
                showPopup(mPasswordEt, getString("my_input_error_account_forbidden_characters"));
            }
            return false;
        }

        char[] chars = s.toCharArray();
        for (char c : chars) {
            // Any character above 0xFF, such as a Chinese character, rejects the password, so only
            // characters in the Latin-1 range are allowed.
            if (c > 0xFF) {
                if (tipMode) {
                    showPopup(mPasswordEt, getString("my_input_error_password_format_wrong"));
                }
                return false;
            }
        }

        return true;
    }

    /**
     * The body is empty and does not call super, so the back key does not close this page.
     */
    @Override
    public void onBackPressed() {

    }
}
