/*
 * Drives the account API through AccountActions, the way the screens call it, against the
 * BackendServer from RobolectricHost, once SdkTestSupport has reset shared state and started an
 * initialised example game. Most tests first register a generated guest account with register().
 * They then make further requests through call(), which hands a ResultCallback to the request,
 * idles the main looper until either callback fires and fails on any error. Results are checked
 * against what the call returned and also against what DataManager now holds, so the tests cover
 * what a successful call stores as well.
 */
package com.rensavex.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import com.rensavex.backend.BackendServer;
import com.rensavex.core.activity.LoginActivity;
import com.rensavex.core.app.PreferenceStore;
import com.rensavex.core.bean.Account;
import com.rensavex.core.bean.CodeBean;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.manager.AccountActions;
import com.rensavex.example.ExampleGameActivity;
import com.rensavex.example.RobolectricHost;
import com.rensavex.example.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The API layer against the backend stand-in, called through AccountActions as the screens call
 * it, after the game's init has set up GlobalData (app id, sign key, host info) and fetched the
 * init data.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * Read for the values the client must match: the protocol key it hands out and the last SMS
     * code it recorded for a phone.
     */
    private BackendServer backend;
    private ExampleGameActivity game;

    @Before
    public void setUp() {
        // Runs before the backend is fetched and the game is started, so both begin after the
        // reset.
        SdkTestSupport.reset();
        backend = RobolectricHost.backend();
        game = SdkTestSupport.startInitialisedGame();
    }

    @Test
    public void initGivesTheProtocolKey() {
        // The init data the game fetched must carry the same protocol key the backend holds;
        // BaseApiHelperTest shows the client reads encrypted replies with that key.
        assertEquals(backend.getProtocolKey(), DataManager.getInstance().getInitData(game).getProtocolKey());
    }

    @Test
    public void aRegisteredAccountLogsInWithItsPassword() {
        Account account = register();
        UserData user = call(cb -> AccountActions.loginByAccount(game, account.getUsername(), account.getPassword(), cb));
        assertEquals(account.getUsername(), user.getUsername());
        // A successful login must also leave its session in DataManager, not just return it.
        assertEquals(user.getSessionId(), DataManager.getInstance().getUserData(game).getSessionId());
    }

    /** The login screen clears the typed and the saved password on PASSWORD_ERROR (1003). */
    @Test
    public void aWrongPasswordClearsTheSavedAndTypedPassword() {
        Account account = register();
        PreferenceStore prefs = PreferenceStore.getInstance(game);
        // Precondition: registering has saved the generated password, so its later change to empty
        // can only come from handling the error.
        assertEquals(account.getPassword(), prefs.getString("password", ""));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = RobolectricHost.view(login, "my_password_et");
        // Appending one character makes a password the backend rejects while keeping it as long as
        // the registered one.
        password.setText(account.getPassword() + "x");
        SdkTestSupport.idleASecond();
        RobolectricHost.view(login, "my_submit_btn").performClick();
        // The saved password turning empty marks that the error reply has arrived and been
        // handled.
        RobolectricHost.idleUntil(() -> prefs.getString("password", "").isEmpty(), 20000);
        assertEquals("", password.getText().toString());
        // Only the password is cleared; the account field still holds the registered name.
        assertEquals(account.getUsername(), SdkTestSupport.text(login, "my_account_et"));
    }

    /** A phone bound with one SMS code logs in with the next, as the phone-login screen does. */
    @Test
    public void anIssuedSmsCodeLogsInTheBoundPhone() {
        Account account = register();
        UserData user = DataManager.getInstance().getUserData(game);
        // An 11-digit number starting with 13: for example, nanoTime 5123456789 leaves 123456789
        // below 10^9, giving 13123456789, so repeated runs rarely reuse a phone.
        String phone = String.valueOf(13000000000L + System.nanoTime() % 1000000000L);
        // The first code is requested for the logged-in user with its id, session and name and the
        // value 1; the bind then submits the code the backend recorded for that phone.
        ApiClientTest.<CodeBean>call(cb -> AccountActions.sendPhoneCode(game, user.getUserId(), user.getSessionId(), user.getUsername(), phone, 1, cb));
        ApiClientTest.<Void>call(cb -> AccountActions.bindPhoneNumber(game, phone, backend.getLastSmsCode(phone), cb));
        // The second request carries no user (0, empty session and name) and the value 6, as
        // before login; its reply must hold the code the backend last recorded.
        CodeBean code = call(cb -> AccountActions.sendPhoneCode(game, 0L, "", "", phone, 6, cb));
        assertEquals(backend.getLastSmsCode(phone), code.getCode());
        // Logging in with that code must reach the account the phone was bound to, not a new one.
        UserData loggedIn = call(cb -> AccountActions.loginByVerifyCode(game, phone, code.getCode(), cb));
        assertEquals(account.getUsername(), loggedIn.getUsername());
        assertEquals(phone, loggedIn.getPhone());
    }

    /** Registers the generated guest account as the register screen does. */
    private Account register() {
        // The name and password are generated on the client; the register reply must echo that
        // name and carry a session.
        Account account = AccountActions.createGuestAccount();
        UserData user = call(cb -> AccountActions.registerAccount(game, account.getUsername(), account.getPassword(), cb));
        assertEquals(account.getUsername(), user.getUsername());
        assertFalse(user.getSessionId().isEmpty());
        return account;
    }

    /** Runs one call and idles the main looper until its callback; fails on onError. */
    private static <T> T call(Consumer<ResultCallback<T>> request) {
        // A list and a one-slot array, because the anonymous callback cannot assign captured
        // locals; either one being set ends the wait.
        List<T> data = new ArrayList<>();
        String[] error = new String[1];
        request.accept(new ResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                data.add(result);
            }

            @Override
            public void onError(int code, String msg) {
                error[0] = code + " " + msg;
            }
        });
        // Waits until either callback has run; if neither does within the limit, the null check
        // passes and data.get(0) throws on the empty list.
        RobolectricHost.idleUntil(() -> !data.isEmpty() || error[0] != null, 20000);
        // An error is kept as "code msg", so a failure shows both.
        assertNull(error[0]);
        return data.get(0);
    }
}
