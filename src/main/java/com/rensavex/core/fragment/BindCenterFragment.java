/*
 * Lets the signed-in user bind a phone number by requesting an SMS code and then submitting it.
 * Each edit in the phone or code field re-runs checkInput to enable or disable the two buttons.
 * checkInput also copies the field text into phone and code, so those fields are current whenever
 * a request or a state save reads them. A successful code request stores the returned code in
 * serverCode and starts the shared CountdownTimer, whose onPrepare, onTick and onFinish callbacks
 * lock and relabel the code button. Submitting is allowed only once the typed code equals
 * serverCode, and all three values survive recreation through the saved-state bundle.
 */
package com.rensavex.core.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rensavex.common.util.RapidClickGuard;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.app.CountdownTimer;
import com.rensavex.core.bean.CodeBean;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.manager.AccountActions;
import com.rensavex.core.view.TitleBar;

/**
 * 绑定手机
 */

public class BindCenterFragment extends BaseFragment implements View.OnClickListener, CountdownTimer
        .CountdownListener, TitleBar.TitleBarListener {
    public static final String TAG = "BindCenterFragment";
    private static final String KEY_CODE = "code";
    private static final String KEY_PHONE = "phone";
    /**
     * serverCode is saved as well, so a code that was already received still validates after the
     * fragment is recreated.
     */
    private static final String KEY_SERVER_CODE = "server_code";
    private TitleBar titleBar;
    private TextView accountTv;
    private EditText phoneEdit;
    private String phone;
    private EditText codeEdit;
    private String code;
    private Button codeButton;
    private Button submitButton;
    /**
     * Holds the code returned by the last successful sendPhoneCode call; it is empty until then
     * and is cleared again whenever a new code is requested.
     */
    private String serverCode;

    @Override
    protected String getLayoutResName() {
        return "my_fragment_bind_center";
    }

    @Override
    protected void initData(Bundle bundle) {
        // Restores the values written by onSaveInstanceState; on a fresh start every value is
        // empty, and no typed code can pass because empty input is rejected before the comparison.
        if (bundle != null) {
            serverCode = bundle.getString(KEY_SERVER_CODE, "");
            phone = bundle.getString(KEY_PHONE, "");
            code = bundle.getString(KEY_CODE, "");
        } else {
            phone = "";
            code = "";
            serverCode = "";
        }
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        titleBar = findChildView(view, "my_title_bar");
        titleBar.attach(activity, this);
        titleBar.setLeftIvVisible(true).setLeftText(getString("my_bind_title")).setRightIvVisible
                (false);
        accountTv = findChildView(view, "my_account_tv");
        phoneEdit = findChildView(view, "my_phone_et");
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the code button depends on the phone number, so a phone edit re-evaluates
                // that button alone.
                updateCodeButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeEdit = findChildView(view, "my_code_et");
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton();
                // Closes the keyboard once the code field holds five characters.
                if (StringUtil.length(s) == 5) {
                    hideKeyboard();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeButton = findChildView(view, "my_code_btn");
        codeButton.setOnClickListener(this);
        submitButton = findChildView(view, "my_submit_btn");
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void afterViews(Bundle bundle) {
        accountTv.setText(DataManager.getInstance().getUserData(activity).getUsername());
        // The restored text is written back before the button states are computed, so checkInput
        // reads the restored values.
        phoneEdit.setText(phone);
        codeEdit.setText(code);
        updateCodeButton();
        updateSubmitButton();
        // Attaches this instance to the shared timer, so a countdown that is still running keeps
        // updating this fragment's code button.
        registerSmsListener();
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped before either action, so a double tap cannot send two
        // requests.
        if (RapidClickGuard.isRapidClick()) {
            return;
        }
        if (view.equals(codeButton)) {
            requestSmsCode();
        } else if (view.equals(submitButton)) {
            submitBind();
        }
    }

    private void updateCodeButton() {
        if (phoneEdit == null) {
            return;
        }
        // With showTip false, checkInput only reports validity and refreshes phone; no dialog
        // appears while the user types.
        if (checkInput(false, false)) {
            setButtonState(codeButton, true);
        } else {
            setButtonState(codeButton, false);
        }
    }

    private void updateSubmitButton() {
        // Returns early if called before initView has bound these views.
        if (phoneEdit == null || codeEdit == null || submitButton == null) {
            return;
        }
        if (checkInput(true, false)) {
            setButtonState(submitButton, true);
        } else {
            setButtonState(submitButton, false);
        }
    }

    private void requestSmsCode() {
        // Validates the phone and shows a tip on failure; this also stores the current text in
        // phone, which the request below sends.
        if (!checkInput(false, true)) {
            return;
        }
        // Clearing serverCode first means a code from an earlier request stops matching while this
        // request is pending or if it fails.
        serverCode = "";
        showLoading();
        // 获取Code
        UserData data = DataManager.getInstance().getUserData(activity);
        AccountActions.sendPhoneCode(activity, data.getUserId(), data.getToken(), data.getUsername(), phone, 1,
                new ResultCallback<CodeBean>() {
            @Override
            public void onError(int err, String msg) {
                dismissLoading();
                showToast(msg);
            }

            @Override
            public void onSuccess(CodeBean codeBean) {
                dismissLoading();
                // The returned code is kept here; checkInput(true, ...) later compares the user's
                // input against it.
                serverCode = codeBean.getCode();
                showToast(getFormattedString(
                        "my_get_code_success", StringUtil.mask(phone, 4, 4)));
                // The countdown starts only after success, so a failed request leaves the button
                // usable.
                startCountDown();
            }
        });
    }

    private void submitBind() {
        // 先检查，有错误就提示
        if (!checkInput(false, true) || !checkInput(true, true)) {
            return;
        }
        showLoading();
        AccountActions.bindPhoneNumber(activity, phone, code, new ResultCallback<Void>() {
            @Override
            public void onError(int err, String msg) {
                dismissLoading();
                showToast(msg);
            }

            @Override
            public void onSuccess(Void inData) {
                // Stops the shared countdown, so it no longer drives the code button after
                // binding.
                unregisterSmsListener();
                dismissLoading();
                // The success text names the account and the phone, and the phone part is
                // highlighted in colour.
                Spannable show = StringUtil.highlight(
                        getFormattedString("my_bind_success_tip", DataManager.getInstance()
                                .getUserData(activity).getUsername(), phone), phone, ResourceUtil.getColor
                                (activity, "my_purple_8370fd"));
                showCustomDialog(show, getString("my_got_it"), new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exit();
                    }
                });
            }
        });
    }

    @Override
    public void onTick(int times) {
        // Each tick keeps the button disabled and unclickable and shows the remaining count passed
        // in by the timer.
        setButtonState(codeButton, false);
        codeButton.setClickable(false);
        codeButton.setText(getFormattedString("my_get_code_count_down_text", String.valueOf
                (times)));
    }

    @Override
    public void onPrepare() {
        codeButton.setClickable(false);
        setButtonState(codeButton, false);
    }

    @Override
    public void onFinish() {
        // When the countdown ends, the button is re-enabled and relabelled for resending.
        setButtonState(codeButton, true);
        codeButton.setClickable(true);
        codeButton.setText(getString("my_get_code_resend"));
    }

    private void startCountDown() {
        // Hands 60 to the shared timer, with this fragment as the listener.
        CountdownTimer.getInstance().start(60, this);
    }

    private void registerSmsListener() {
        CountdownTimer.getInstance().setListener(this);
    }

    private void unregisterSmsListener() {
        CountdownTimer.getInstance().stop();
    }

    /**
     * With checkCode false it validates the phone, and with true it validates the code; showTip
     * decides whether a tip dialog points at the bad field. As a side effect it copies the field
     * text into phone or code. A phone must be exactly 11 characters and start with "1":
     * "13800000000" passes, "23800000000" fails on the prefix and "1380000" fails on the length.
     */
    private boolean checkInput(boolean checkCode, boolean showTip) {
        if (!checkCode) {
            phone = phoneEdit.getText().toString();
            if (StringUtil.isEmpty(phone)) {
                if (showTip) {
                    showTipDialog(phoneEdit, getString("my_input_error_phone_empty"));
                }
            } else if (phone.length() == 11 && phone.startsWith("1")) {
                return true;
            } else {
                if (showTip) {
                    showTipDialog(phoneEdit, getString("my_input_error_phone_format_wrong"));
                }
            }
        } else {
            // The code is trimmed before the comparison, so " 12345 " matches a serverCode of
            // "12345".
            this.code = codeEdit.getText().toString().trim();
            if (StringUtil.isEmpty(this.code)) {
                if (showTip) {
                    showTipDialog(codeEdit, getString("my_input_error_code_empty"));
                }
            } else if (this.code.equals(serverCode)) {
                return true;
            } else {
                if (showTip) {
                    showTipDialog(codeEdit, getString("my_input_error_code_wrong"));
                }
            }
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_PHONE, phone);
        outState.putString(KEY_CODE, code);
        outState.putString(KEY_SERVER_CODE, serverCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLeftClick() {
        exit();
    }

    @Override
    public void onRightClick() {

    }
}
