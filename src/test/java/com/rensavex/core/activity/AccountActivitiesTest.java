package com.rensavex.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Random;

/**
 * The account jobs whose screens are activities: auto login, the forced phone binding and the
 * real-name check, each started from the example game's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountActivitiesTest {

    private static final long WAIT = 30000;

    private BackendServer backend;
    private ExampleGameActivity game;
    private String name;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        backend = RobolectricHost.backend();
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
        assertEquals(ResourceUtil.getFormattedString(auto, "my_auto_login_account", name), text(auto, "my_account_tv"));
        waitForResult("登录成功: " + name);
        assertTrue(auto.isFinishing());
    }

    @Test
    public void switchAccountWithinTheTwoSecondsOpensTheLoginScreenInstead() {
        Activity auto = logoutAndLogInAgain(false, 1, 0);
        tap(auto, "my_switch_account_btn");
        assertNotNull(startedIntent(LoginActivity.class));
        // the login reply that comes after the switch is dropped
        RobolectricHost.idleUntil(() -> DataManager.getInstance().isLoggedIn(auto), WAIT);
        int[] steps = {0};
        RobolectricHost.idleUntil(() -> ++steps[0] > 20, WAIT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(game.getResults().endsWith("已退出登录\n"));
    }

    @Test
    public void aRequiredPhoneIsBoundBeforeTheLoginCompletes() {
        logoutAndLogInAgain(true, 1, 0);
        Activity bind = next(BindPhoneActivity.class);
        String phone = "13" + (100000000 + new Random().nextInt(899999999));
        type(bind, "my_phone_et", phone);
        tap(bind, "my_code_btn");
        RobolectricHost.idleUntil(() -> !RobolectricHost.view(bind, "my_code_btn").isClickable(), WAIT);
        type(bind, "my_code_et", backend.getLastSmsCode(phone));
        tap(bind, "my_submit_btn");
        waitForResult("登录成功: " + name);
        UserData user = DataManager.getInstance().getUserData(bind);
        assertTrue(user.isBoundPhone());
        assertEquals(phone, user.getPhone());
    }

    @Test
    public void aRequiredRealNameCheckComesBeforeTheLoginCompletes() {
        logoutAndLogInAgain(false, 3, 0);
        Activity verify = next(VerifyIdActivity.class);
        assertNull(RobolectricHost.view(verify, "my_title_bar_right_tv")); // no skip
        submitRealName(verify);
        waitForResult("登录成功: " + name);
        assertTrue(verify.isFinishing());
        assertEquals("110101199003071234", last(400010).get("idcard"));
    }

    @Test
    public void aRequiredRealNameCheckComesBeforeThePayCentre() {
        logoutAndLogInAgain(false, 1, 3);
        waitForResult("登录成功: " + name);
        RobolectricHost.press(game, "支付");
        Activity verify = next(VerifyIdActivity.class);
        submitRealName(verify);
        assertNotNull(startedIntent(PayCenterActivity.class));
    }

    @Test
    public void theUserCentreOpensTheRealNameCheckWithSkip() {
        name = SdkTestSupport.loginNewPlayer(game);
        RobolectricHost.press(game, "用户中心");
        tap(next(UserCenterActivity.class), "my_verify_btn");
        Activity verify = next(VerifyIdActivity.class);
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
        assertEquals(string("my_input_error_id_empty"), tip());
        assertTrue(backend.getReceived(100016).stream().noneMatch(f -> "13800000000".equals(f.get("phone"))));
    }

    // ---------------------------------------------------------------------------------------

    /**
     * A new player logs in and out; with the backend's new login rules, the next login opens the
     * auto login screen.
     */
    private Activity logoutAndLogInAgain(boolean bindPhoneRequired, int auth, int payAuth) {
        name = SdkTestSupport.loginNewPlayer(game);
        backend.setLoginRules(bindPhoneRequired, auth, payAuth);
        RobolectricHost.press(game, "切换账号");
        waitForResult("已退出登录");
        RobolectricHost.press(game, "登录");
        return next(AutoLoginActivity.class);
    }

    private static void submitRealName(Activity verify) {
        type(verify, "my_name_et", "张三");
        type(verify, "my_id_et", "110101199003071234");
        tap(verify, "my_submit_btn");
    }

    private void waitForResult(String line) {
        RobolectricHost.idleUntil(() -> game.getResults().endsWith(line + "\n"), WAIT);
    }

    private java.util.Map<String, String> last(int protocol) {
        List<java.util.Map<String, String>> received = backend.getReceived(protocol);
        return received.get(received.size() - 1);
    }

    private static String string(String name) {
        return ResourceUtil.getString(RuntimeEnvironment.getApplication(), name);
    }

    private static Intent startedIntent(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        RobolectricHost.idleUntil(() -> {
            for (Intent i; (i = RobolectricHost.nextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, WAIT);
        return found[0];
    }

    private static <T extends Activity> T next(Class<T> type) {
        return Robolectric.buildActivity(type, startedIntent(type)).setup().get();
    }

    private static void tap(Activity activity, String id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RobolectricHost.view(activity, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, String id, String text) {
        ((TextView) RobolectricHost.view(activity, id)).setText(text);
    }

    private static String text(Activity activity, String id) {
        return ((TextView) RobolectricHost.view(activity, id)).getText().toString();
    }

    /** The text of the tip that a screen shows at a field it rejects. */
    private static String tip() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        int id = ResourceUtil.getIdentifier(RuntimeEnvironment.getApplication(), "my_content_tv", "id");
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }
}
