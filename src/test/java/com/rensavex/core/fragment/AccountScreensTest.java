/*
 * Drives the account screens as a player would. Each test starts at the example game's buttons,
 * types and taps through LoginActivity, RegisterActivity and the other account activities with
 * SdkTestSupport's helpers. It then checks the game's result line, the saved preferences,
 * DataManager's user data or the requests BackendServer received under each protocol number. setUp
 * resets, sets the backend's login rules and starts an initialised game; tests that restart the
 * game repeat the reset and start. Private helpers at the end cover the shared routes and read
 * popups and dialogs.
 */
package com.rensavex.core.fragment;

import static com.rensavex.example.SdkTestSupport.WAIT;
import static com.rensavex.example.SdkTestSupport.last;
import static com.rensavex.example.SdkTestSupport.newPhone;
import static com.rensavex.example.SdkTestSupport.next;
import static com.rensavex.example.SdkTestSupport.smsCode;
import static com.rensavex.example.SdkTestSupport.string;
import static com.rensavex.example.SdkTestSupport.tap;
import static com.rensavex.example.SdkTestSupport.text;
import static com.rensavex.example.SdkTestSupport.tip;
import static com.rensavex.example.SdkTestSupport.type;
import static com.rensavex.example.SdkTestSupport.waitForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rensavex.backend.BackendServer;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.core.activity.AutoLoginActivity;
import com.rensavex.core.activity.BindCenterActivity;
import com.rensavex.core.activity.ChangePswActivity;
import com.rensavex.core.activity.CommonWebActivity;
import com.rensavex.core.activity.FindPswActivity;
import com.rensavex.core.activity.LoginActivity;
import com.rensavex.core.activity.RegisterActivity;
import com.rensavex.core.activity.SetPswActivity;
import com.rensavex.core.activity.UnbindActivity;
import com.rensavex.core.activity.UserCenterActivity;
import com.rensavex.core.app.AccountCache;
import com.rensavex.core.app.PreferenceStore;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.data.DataManager;
import com.rensavex.example.ExampleGameActivity;
import com.rensavex.example.RobolectricHost;
import com.rensavex.example.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * The account jobs whose screens are fragments: each starts at the example game's buttons and
 * ends in the result line, the saved preference or the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private BackendServer backend;
    private ExampleGameActivity game;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        backend = RobolectricHost.backend();
        // Set before the game starts, so every login in every test runs under these same rules.
        backend.setLoginRules(false, 1, 0);
        game = SdkTestSupport.startInitialisedGame();
    }

    @Test
    public void theSavedAccountIsChosenOrDeletedInThePopupAndLogsIn() {
        // Leaves a registered, logged-in account whose name and password are saved in preferences.
        String name = SdkTestSupport.loginNewPlayer(game);
        String password = pref("password");
        // openLoginScreen logs out first and checks that the saved account and password are
        // already filled in.
        Activity login = openLoginScreen(name, password);
        // typing another account clears the password that came with the saved one
        type(login, "my_account_et", "another1");
        assertEquals("", text(login, "my_password_et"));

        // The arrow opens the popup of cached accounts; row(0, ...) is the first account after the
        // empty header.
        tap(login, "my_account_list_iv");
        row(0, "my_account_tv").performClick();
        assertEquals(name, text(login, "my_account_et"));
        assertEquals(password, text(login, "my_password_et"));

        tap(login, "my_account_list_iv");
        row(0, "my_delete_iv").performClick();
        pressDialogButton("确定");
        // Deleting removes the account from AccountCache and its row from the popup, leaving only
        // the header.
        assertNull(new AccountCache(login).findByUsername(name));
        assertEquals(1, popupList().getAdapter().getCount()); // the empty header only

        // Deleting only touched the local cache, so logging in must still succeed under the same
        // name.
        tap(login, "my_submit_btn");
        waitForResult(game, "登录成功: " + name);
        // Splitting on the success text gives one more part than there are matches, e.g.
        // "a登录成功b登录成功c" gives three parts, so 2 means loginNewPlayer's login plus this one.
        assertEquals(2, game.getResults().split("登录成功").length - 1);
    }

    @Test
    public void aWrongPasswordClearsTheSavedOneAndTheFirstCachedAccountLogsInNextTime() {
        String name = SdkTestSupport.loginNewPlayer(game);
        String password = pref("password");
        Activity login = openLoginScreen(name, password);
        type(login, "my_password_et", "wrong-password");
        tap(login, "my_submit_btn");
        // The password field emptying marks that the error reply was handled; the saved password
        // must be empty as well.
        RobolectricHost.idleUntil(() -> text(login, "my_password_et").isEmpty(), WAIT);
        assertEquals("", pref("password"));

        login.onBackPressed();
        waitForResult(game, "取消登录");
        // A reset and a fresh start stand for the game launching again; the counts taken next let
        // later checks look only at new requests.
        SdkTestSupport.reset(); // the game starts again
        game = SdkTestSupport.startInitialisedGame();
        int logins = backend.getReceived(100003).size();
        int messageChecks = backend.getReceived(400007).size();
        RobolectricHost.press(game, "登录");
        // The automatic login screen is recreated while its request is still pending; the result
        // must still arrive.
        SdkTestSupport.recreate(next(AutoLoginActivity.class)); // the screen turns while the login is pending
        waitForResult(game, "登录成功: " + name);
        // The cached account logs in with the password from before the wrong attempt, even though
        // the saved preference was emptied.
        assertEquals(password, last(100003).get("password"));
        // Two more requests under 100003 are expected, yet after half a second of real time for
        // late requests there must be only one more under 400007, showing one completed login.
        RobolectricHost.idleUntil(() -> backend.getReceived(100003).size() == logins + 2, WAIT);
        RobolectricHost.idleUntil(() -> backend.getReceived(400007).size() > messageChecks, WAIT);
        long settled = System.currentTimeMillis() + 500;
        RobolectricHost.idleUntil(() -> System.currentTimeMillis() > settled, WAIT);
        assertEquals(1, backend.getReceived(400007).size() - messageChecks); // one login completed
        // The successful login saves the password again.
        assertEquals(password, pref("password"));
    }

    @Test
    public void aNewPlayerRegistersTheGeneratedGuestAccount() {
        String name = SdkTestSupport.loginNewPlayer(game);
        // Names are my, two letters, four digits and two letters, e.g. myab1234cd; passwords are
        // my and eight digits.
        assertTrue(name, name.matches("my[a-z]{2}\\d{4}[a-z]{2}"));
        assertEquals(name, last(100002).get("username"));
        assertEquals(name, pref("username"));
        assertTrue(pref("password").matches("my\\d{8}"));
    }

    @Test
    public void theUserAgreementOpensFromTheRegisterScreens() {
        RobolectricHost.press(game, "登录");
        Activity register = next(RegisterActivity.class);
        tap(register, "my_ua_btn");
        // The agreement screen receives this init-data URL as its url extra.
        String url = DataManager.getInstance().getInitData(register).getUserAgreementUrl();
        assertTrue(url.endsWith("/agreement"));
        assertEquals(url, next(CommonWebActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void aPhoneRegistersInTwoStepsAndRenamesTheAccount() throws IOException {
        String phone = newPhone();
        Activity setPsw = registerByPhoneFirstStep(phone);
        // The proposed account name is m followed by the phone number.
        assertEquals("m" + phone, text(setPsw, "my_account_tv"));
        rename(setPsw, "abc");
        tap(setPsw, "my_submit_btn");
        assertEquals(string("my_input_error_account_length_wrong"), tip());

        // hero plus the last six digits of the phone, e.g. 13812345678 gives hero345678.
        rename(setPsw, "hero" + phone.substring(5));
        // The renamed account must survive the screen being recreated.
        setPsw = SdkTestSupport.recreate(setPsw); // the screen turns
        assertEquals("hero" + phone.substring(5), text(setPsw, "my_account_tv"));
        type(setPsw, "my_password_et", "secret1");
        // A socket that listens but never answers, set as the http.proxyPort property, keeps the
        // request pending so the loading dialog can be watched across a turn.
        try (ServerSocket silent = new ServerSocket(0)) { // a backend that does not answer
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            tap(setPsw, "my_submit_btn");
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            setPsw = SdkTestSupport.recreate(setPsw); // the screen turns while the request is pending
            // Recreating the screen must dismiss the loading dialog it had shown.
            assertFalse(loading.isShowing());
        }
        // The retry below must succeed, so this call has to leave requests reaching the answering
        // backend again.
        RobolectricHost.backend();
        tap(setPsw, "my_submit_btn");
        waitForResult(game, "登录成功: hero" + phone.substring(5));
        // After a phone registration the phone, not the renamed account, is saved as the username.
        assertEquals(phone, pref("username"));
        assertEquals("secret1", pref("password"));
    }

    @Test
    public void aPlayerLogsInWithPhoneAndSmsCodeAndLaterWithTheSavedToken() {
        String phone = newPhone();
        String name = registerByPhone(phone);
        Activity login = openLoginScreen(phone, "secret1");
        tap(login, "my_phone_login_btn");
        type(login, "my_phone_et", phone);
        type(login, "my_code_et", smsCode(login, phone));
        tap(login, "my_submit_btn");
        waitForResult(game, "登录成功: " + name);
        // A phone login saves login type 2, the phone and a token; after the restart the automatic
        // login must send that token under 420004.
        assertEquals(2, (int) PreferenceStore.getInstance(login).getInt("user_login_type"));
        assertEquals(phone, pref("sms_login_phone"));

        String token = pref("sms_login_token");
        SdkTestSupport.reset(); // the game starts again
        game = SdkTestSupport.startInitialisedGame();
        RobolectricHost.press(game, "登录");
        next(AutoLoginActivity.class);
        waitForResult(game, "登录成功: " + name);
        assertEquals(token, last(420004).get("logintoken"));
    }

    @Test
    public void aForgottenPasswordIsResetBySmsAndLogsIn() {
        String phone = newPhone();
        String name = registerByPhone(phone);
        tap(openLoginScreen(phone, "secret1"), "my_forget_password_btn");
        Activity find = next(FindPswActivity.class);
        type(find, "my_phone_et", phone);
        type(find, "my_code_et", smsCode(find, phone));
        tap(find, "my_submit_btn");
        RobolectricHost.idleUntil(() -> RobolectricHost.view(find, "my_new_et") != null, WAIT);
        type(find, "my_new_et", "secret2");
        // A confirmation that differs from the new password is rejected with a tip before the
        // matching one is typed.
        type(find, "my_confirm_et", "secret3");
        tap(find, "my_submit_btn");
        assertEquals(string("my_input_error_psw_not_same"), tip());
        type(find, "my_confirm_et", "secret2");
        tap(find, "my_submit_btn");

        Activity login = next(LoginActivity.class);
        // After the reset the login screen opens with the phone and the new password filled in,
        // ready to submit.
        assertEquals(string("my_reset_psw_success"), ShadowToast.getTextOfLatestToast());
        assertEquals(phone, text(login, "my_account_et"));
        assertEquals("secret2", text(login, "my_password_et"));
        tap(login, "my_submit_btn");
        waitForResult(game, "登录成功: " + name);
    }

    @Test
    public void aLoggedInPlayerChangesThePasswordInTheUserCentre() {
        SdkTestSupport.loginNewPlayer(game);
        String old = pref("password");
        tap(userCentre(), "my_change_psw_btn");
        Activity change = next(ChangePswActivity.class);
        type(change, "my_old_et", old);
        type(change, "my_new_et", "secret9");
        type(change, "my_confirm_et", "secret9");
        tap(change, "my_submit_btn");
        // Waits for the success dialog; confirming closes the screen, the new password is saved,
        // and the request under 100014 carried the old one.
        RobolectricHost.idleUntil(() -> dialogText().equals(string("my_change_login_psw_success")), WAIT);
        pressDialogButton("确定");
        assertTrue(change.isFinishing());
        assertEquals("secret9", pref("password"));
        assertEquals(old, last(100014).get("oldpassword"));
    }

    @Test
    public void theBindCentreBindsAPhone() {
        String name = SdkTestSupport.loginNewPlayer(game);
        String phone = newPhone();
        Activity centre = userCentre();
        tap(centre, "my_bind_btn");
        Activity bind = next(BindCenterActivity.class);
        type(bind, "my_phone_et", phone);
        type(bind, "my_code_et", smsCode(bind, phone));
        // Submit checks the phone field as it is now, even though a code was already sent to that
        // number.
        type(bind, "my_phone_et", ""); // the player clears the number after the code came
        tap(bind, "my_submit_btn");
        assertEquals(string("my_input_error_phone_empty"), tip());
        type(bind, "my_phone_et", phone);
        tap(bind, "my_submit_btn");
        RobolectricHost.idleUntil(() -> dialogText().contains(phone), WAIT);
        pressDialogButton(string("my_got_it"));
        // After binding, the screen shows the account name and closes once the dialog is
        // dismissed.
        assertEquals(name, text(bind, "my_account_tv"));
        assertTrue(bind.isFinishing());
        UserData user = DataManager.getInstance().getUserData(bind);
        assertTrue(user.isBoundPhone());
        assertEquals(phone, user.getPhone());
    }

    @Test
    public void aBoundPhoneIsUnboundOnItsSuccessPageAndAnotherOneBound() {
        SdkTestSupport.loginNewPlayer(game);
        String phone = newPhone();
        Activity centre = userCentre();
        bindInCentre(centre, phone);

        tap(centre, "my_bind_btn");
        Activity bound = next(BindCenterActivity.class);
        // The bound phone is shown masked: the first four digits, ***, then from the eighth on,
        // e.g. 13812345678 shows 1381***5678.
        assertEquals(phone.substring(0, 4) + "***" + phone.substring(7), text(bound, "my_phone_tv"));
        tap(bound, "my_unbind_btn");
        pressDialogButton(string("my_unbind_dialog_btn_text"));
        Activity unbind = next(UnbindActivity.class);
        String code = smsCode(unbind, phone);
        // A fixed wrong code that differs from the real one whichever code was sent.
        type(unbind, "my_code_et", "000000".equals(code) ? "111111" : "000000");
        tap(unbind, "my_submit_btn");
        assertEquals(string("my_input_error_code_wrong"), tip());
        type(unbind, "my_code_et", code);
        tap(unbind, "my_submit_btn");
        // The tips button going away marks the success page replacing the form.
        RobolectricHost.idleUntil(() -> RobolectricHost.view(unbind, "my_tips_btn") == null, WAIT);
        RobolectricHost.idleUntil(unbind::isFinishing, WAIT); // the success page closes by itself
        assertFalse(DataManager.getInstance().getUserData(unbind).isBoundPhone());

        String other = newPhone();
        bindInCentre(centre, other);
        assertEquals(other, DataManager.getInstance().getUserData(centre).getPhone());
    }

    @Test
    public void theUserCentreSwitchesAccountAndTheGameHearsOfTheLogout() {
        SdkTestSupport.loginNewPlayer(game);
        Activity centre = userCentre();
        tap(centre, "my_switch_account_btn");
        // Switching asks for confirmation first; confirming logs out, closes the centre and tells
        // the game.
        assertEquals(string("my_switch_account_tip"), dialogText());
        pressDialogButton(string("my_sure"));
        waitForResult(game, "已退出登录");
        assertTrue(centre.isFinishing());
        assertFalse(DataManager.getInstance().isLoggedIn(centre));
        RobolectricHost.press(game, "登录");
        // Once logged out, the next press opens the login screen rather than logging in
        // automatically.
        next(LoginActivity.class);
    }

    @Test
    public void theScreensBeforeLoginRejectHarmlessMistakes() {
        RobolectricHost.press(game, "登录");
        Activity register = next(RegisterActivity.class);
        // Eleven digits but not starting with 1, so the format check rejects it.
        type(register, "my_phone_et", "23800000000");
        tap(register, "my_code_btn");
        assertEquals(string("my_input_error_phone_format_wrong"), tip());

        tap(register, "my_account_register_btn");
        // The first tap clears the agreement tick, so submit gives the agreement toast; the second
        // tap restores it so the account check runs.
        tap(register, "my_ua_iv");
        tap(register, "my_submit_btn");
        assertEquals(string("my_user_agreement_tip"), ShadowToast.getTextOfLatestToast());
        tap(register, "my_ua_iv");
        // An account name of digits only fails the format check.
        type(register, "my_account_et", "123456");
        tap(register, "my_submit_btn");
        assertEquals(string("my_input_error_account_format_tip"), tip());

        tap(register, "my_title_bar_left_iv");
        tap(register, "my_goto_login_btn");
        Activity login = next(LoginActivity.class);
        type(login, "my_account_et", "player1");
        // Five characters are below the password minimum.
        type(login, "my_password_et", "12345");
        tap(login, "my_submit_btn");
        assertEquals(string("my_input_error_password_length_wrong"), tip());

        tap(login, "my_phone_login_btn");
        // Ten digits, one short of a phone number.
        type(login, "my_phone_et", "1380000000");
        tap(login, "my_code_btn");
        assertEquals(string("my_input_error_phone_format_wrong"), tip());

        login.onBackPressed();
        tap(login, "my_forget_password_btn");
        Activity find = next(FindPswActivity.class);
        tap(find, "my_code_btn");
        assertEquals(string("my_input_error_phone_empty"), tip());
        // None of the rejected inputs may reach the backend: every 100015 request carried a valid
        // phone and no 100003 request used player1.
        assertTrue(backend.getReceived(100015).stream().allMatch(f -> f.get("phone").matches("1\\d{10}")));
        assertTrue(backend.getReceived(100003).stream().noneMatch(f -> "player1".equals(f.get("username"))));
    }

    @Test
    public void theScreensAfterLoginRejectHarmlessMistakes() {
        String name = SdkTestSupport.loginNewPlayer(game);
        Activity centre = userCentre();
        tap(centre, "my_change_psw_btn");
        Activity change = next(ChangePswActivity.class);
        type(change, "my_old_et", pref("password"));
        type(change, "my_new_et", "secret9");
        type(change, "my_confirm_et", "secret8");
        tap(change, "my_submit_btn");
        assertEquals(string("my_input_error_psw_not_same"), tip());

        tap(centre, "my_bind_btn");
        Activity bind = next(BindCenterActivity.class);
        String phone = newPhone();
        type(bind, "my_phone_et", phone);
        type(bind, "my_code_et", "000000");
        tap(bind, "my_submit_btn");
        assertEquals(string("my_input_error_code_wrong"), tip());
        // The wrong code must be rejected without any request under 100016 for this account.
        assertTrue(backend.getReceived(100016).stream().noneMatch(f -> name.equals(f.get("username"))));
    }

    // ---------------------------------------------------------------------------------------

    /** Switches account: the next login opens the login screen. */
    private Activity openLoginScreen(String account, String password) {
        // Logging out first makes the next 登录 press open the login screen instead of the automatic
        // login.
        RobolectricHost.press(game, "切换账号");
        waitForResult(game, "已退出登录");
        RobolectricHost.press(game, "登录");
        Activity login = next(LoginActivity.class);
        assertEquals(account, text(login, "my_account_et"));
        assertEquals(password, text(login, "my_password_et"));
        return login;
    }

    /** Phone registration up to the second step, the password screen. */
    private Activity registerByPhoneFirstStep(String phone) {
        RobolectricHost.press(game, "登录");
        Activity register = next(RegisterActivity.class);
        type(register, "my_phone_et", phone);
        type(register, "my_code_et", smsCode(register, phone));
        tap(register, "my_submit_btn");
        // Phone and code lead on to SetPswActivity, where the account name and password are
        // chosen.
        return next(SetPswActivity.class);
    }

    /** Registers the phone with the proposed account and the password secret1. */
    private String registerByPhone(String phone) {
        Activity setPsw = registerByPhoneFirstStep(phone);
        type(setPsw, "my_password_et", "secret1");
        tap(setPsw, "my_submit_btn");
        waitForResult(game, "登录成功: m" + phone);
        return "m" + phone;
    }

    private static void rename(Activity setPsw, String name) {
        // The edit button opens a dialog whose text field holds the new name and whose right
        // button confirms it.
        tap(setPsw, "my_edit_account_btn");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(id("my_account_et"))).setText(name);
        dialog.findViewById(id("my_right_btn")).performClick();
        assertEquals(name, text(setPsw, "my_account_tv"));
    }

    private Activity userCentre() {
        RobolectricHost.press(game, "用户中心");
        return next(UserCenterActivity.class);
    }

    private Activity bindInCentre(Activity centre, String phone) {
        tap(centre, "my_bind_btn");
        Activity bind = next(BindCenterActivity.class);
        type(bind, "my_phone_et", phone);
        type(bind, "my_code_et", smsCode(bind, phone));
        tap(bind, "my_submit_btn");
        RobolectricHost.idleUntil(() -> dialogText().contains(phone), WAIT);
        pressDialogButton(string("my_got_it"));
        return bind;
    }

    private static String pref(String key) {
        return PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).getString(key, "");
    }

    private static int id(String name) {
        return ResourceUtil.getIdentifier(RuntimeEnvironment.getApplication(), name, "id");
    }

    private static ListView popupList() {
        // The latest popup window is the account list that my_account_list_iv opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id("my_list_view"));
    }

    /** A view of the account row at that position (the list starts with an empty header). */
    private static View row(int position, String id) {
        ListView list = popupList();
        // Adapter positions are shifted by one for the header, so row 0 is adapter position 1.
        return list.getAdapter().getView(position + 1, null, list).findViewById(id(id));
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A missing or dismissed dialog reads as an empty string, so idleUntil can poll this
        // without a null check.
        TextView content = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id("my_content_tv"));
        return content == null ? "" : content.getText().toString();
    }

    private static void pressDialogButton(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Looks for the label on both buttons and fails if neither shows it.
        for (String button : new String[]{"my_left_btn", "my_right_btn"}) {
            TextView view = dialog.findViewById(id(button));
            if (label.contentEquals(view.getText())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }
}
