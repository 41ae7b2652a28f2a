/*
 * Drives the account activities through the example game against a shared backend whose login
 * rules the tests change with setLoginRules(bindPhone, auth, payAuth). Most tests log a new player
 * in, change the rules, reset the SDK and start the game again, so the next login goes through
 * AutoLoginActivity with the saved account. Each activity that then opens is taken with next and
 * filled in through the SdkTestSupport helpers. Outcomes are checked on the game's result text, on
 * the stored UserData and on the fields the backend received. Both setUp and tearDown restore the
 * baseline rules, since the backend outlives a single test.
 */
package com.rensavex.core.activity;

import static com.rensavex.example.SdkTestSupport.WAIT;
import static com.rensavex.example.SdkTestSupport.last;
import static com.rensavex.example.SdkTestSupport.newPhone;
import static com.rensavex.example.SdkTestSupport.next;
import static com.rensavex.example.SdkTestSupport.nextIntent;
import static com.rensavex.example.SdkTestSupport.smsCode;
import static com.rensavex.example.SdkTestSupport.string;
import static com.rensavex.example.SdkTestSupport.tap;
import static com.rensavex.example.SdkTestSupport.text;
import static com.rensavex.example.SdkTestSupport.tip;
import static com.rensavex.example.SdkTestSupport.type;
import static com.rensavex.example.SdkTestSupport.waitForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.rensavex.backend.BackendServer;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.data.DataManager;
import com.rensavex.example.ExampleGameActivity;
import com.rensavex.example.RobolectricHost;
import com.rensavex.example.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The account jobs whose screens are activities: auto login, the forced phone binding and the
 * real-name check, each started from the example game's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountActivitiesTest {

    private BackendServer backend;
    private ExampleGameActivity game;
    private String name;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        backend = RobolectricHost.backend();
        // The same baseline that tearDown restores, so a test that fails midway cannot leave
        // stricter rules for the next one.
        backend.setLoginRules(false, 1, 0);
        game = SdkTestSupport.startInitialisedGame();
    }

    @After
    public void tearDown() {
        backend.setLoginRules(false, 1, 0);
    }

    @Test
    public void theSavedAccountLogsInByItselfAfterTwoSeconds() {
        Activity auto = logoutAndLogInAgain(false, 1, 0);
        // The auto login screen shows the saved account's name through the formatted string
        // my_auto_login_account.
        assertEquals(ResourceUtil.getFormattedString(auto, "my_auto_login_account", name), text(auto, "my_account_tv"));
        waitForResult(game, "登录成功: " + name);
        assertTrue(auto.isFinishing());
    }

    @Test
    public void switchAccountWithinTheTwoSecondsOpensTheLoginScreenInstead() {
        Activity auto = logoutAndLogInAgain(false, 1, 0);
        tap(auto, "my_switch_account_btn");
        assertNotNull(nextIntent(LoginActivity.class, WAIT));
        // the login reply that comes after the switch is dropped
        RobolectricHost.idleUntil(() -> DataManager.getInstance().isLoggedIn(auto), WAIT);
        int[] steps = {0};
        RobolectricHost.idleUntil(() -> ++steps[0] > 20, WAIT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(game.getResults().endsWith("初始化成功\n"));
    }

    @Test
    public void aRequiredPhoneIsBoundBeforeTheLoginCompletes() {
        logoutAndLogInAgain(true, 1, 0);
        Activity bind = next(BindPhoneActivity.class);
        String phone = newPhone();
        type(bind, "my_phone_et", phone);
        type(bind, "my_code_et", smsCode(bind, phone));
        tap(bind, "my_submit_btn");
        waitForResult(game, "登录成功: " + name);
        UserData user = DataManager.getInstance().getUserData(bind);
        assertTrue(user.isBoundPhone());
        assertEquals(phone, user.getPhone());
    }

    @Test
    public void aRequiredRealNameCheckComesBeforeTheLoginCompletes() {
        logoutAndLogInAgain(false, 3, 0);
        Activity verify = next(VerifyIdActivity.class);
        // Asserts that the title bar's right view is absent when the check is required at login.
        assertNull(RobolectricHost.view(verify, "my_title_bar_right_tv")); // no skip
        submitRealName(verify);
        waitForResult(game, "登录成功: " + name);
        assertTrue(verify.isFinishing());
        // The backend's last record for 400010 must carry the id number typed in submitRealName.
        assertEquals("110101199003071234", last(400010).get("idcard"));
    }

    @Test
    public void aRequiredRealNameCheckComesBeforeThePayCentre() {
        // Only the third rule is raised, so login itself passes and the check waits for the pay
        // button.
        logoutAndLogInAgain(false, 1, 3);
        waitForResult(game, "登录成功: " + name);
        RobolectricHost.press(game, "支付");
        Activity verify = next(VerifyIdActivity.class);
        submitRealName(verify);
        // The pay centre opens only after the real-name form has been submitted.
        assertNotNull(nextIntent(PayCenterActivity.class, WAIT));
    }

    @Test
    public void theUserCentreOpensTheRealNameCheckWithSkip() {
        name = SdkTestSupport.loginNewPlayer(game);
        RobolectricHost.press(game, "用户中心");
        tap(next(UserCenterActivity.class), "my_verify_btn");
        Activity verify = next(VerifyIdActivity.class);
        // Opened from the user centre, the same screen does have the title bar's right view.
        assertNotNull(RobolectricHost.view(verify, "my_title_bar_right_tv"));
        submitRealName(verify);
        RobolectricHost.idleUntil(verify::isFinishing, WAIT);
        assertTrue(DataManager.getInstance().getUserData(verify).isAuth());
    }

    @Test
    public void theBindAndRealNameScreensRejectHarmlessMistakes() {
        RobolectricHost.press(game, "登录");
        Activity register = next(RegisterActivity.class);
        tap(register, "my_account_register_btn");
        tap(register, "my_submit_btn");
        Activity bind = next(BindPhoneActivity.class);
        // A phone with an invented five-digit code is refused with the wrong-code tip; the title
        // bar's right view then skips binding so the login can finish.
        type(bind, "my_phone_et", "13800000000");
        type(bind, "my_code_et", "12345");
        tap(bind, "my_submit_btn");
        assertEquals(string("my_input_error_code_wrong"), tip());
        tap(bind, "my_title_bar_right_tv");
        RobolectricHost.idleUntil(() -> game.getResults().contains("登录成功"), WAIT);

        RobolectricHost.press(game, "用户中心");
        tap(next(UserCenterActivity.class), "my_verify_btn");
        Activity verify = next(VerifyIdActivity.class);
        type(verify, "my_name_et", "张三");
        tap(verify, "my_submit_btn");
        // A name with no id number is refused before anything is sent.
        assertEquals(string("my_input_error_id_empty"), tip());
        // None of the requests the backend received under 100016 carries the typed phone, so the
        // refused code never went further.
        assertTrue(backend.getReceived(100016).stream().noneMatch(f -> "13800000000".equals(f.get("phone"))));
    }

    // ---------------------------------------------------------------------------------------

    /**
     * A new player logs in and the game starts again; with the backend's new login rules, the
     * next login opens the auto login screen.
     */
    private Activity logoutAndLogInAgain(boolean bindPhoneRequired, int auth, int payAuth) {
        name = SdkTestSupport.loginNewPlayer(game);
        backend.setLoginRules(bindPhoneRequired, auth, payAuth);
        // Resetting and starting the game again makes the next login begin from the saved account
        // alone.
        SdkTestSupport.reset();
        game = SdkTestSupport.startInitialisedGame();
        RobolectricHost.press(game, "登录");
        return next(AutoLoginActivity.class);
    }

    /**
     * Fills a fixed name and id number; aRequiredRealNameCheckComesBeforeTheLoginCompletes
     * compares the backend's record with this same number.
     */
    private static void submitRealName(Activity verify) {
        type(verify, "my_name_et", "张三");
        type(verify, "my_id_et", "110101199003071234");
        tap(verify, "my_submit_btn");
    }
}
