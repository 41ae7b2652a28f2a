/*
 * Plays through logins of the example game against the fake backend, then checks what reaches the
 * game's result text and which requests the backend gets. setUp and tearDown restore the login
 * rules and nflag, because the backend comes from a shared accessor and keeps its settings. The
 * second test edits backend settings and restarts the game so the new init reply is read. It then
 * steps through each screen in the order they must appear.
 */
package com.rensavex.core.manager;

import static com.rensavex.example.SdkTestSupport.WAIT;
import static com.rensavex.example.SdkTestSupport.last;
import static com.rensavex.example.SdkTestSupport.next;
import static com.rensavex.example.SdkTestSupport.tap;
import static com.rensavex.example.SdkTestSupport.waitForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.rensavex.backend.BackendServer;
import com.rensavex.core.activity.AutoLoginActivity;
import com.rensavex.core.activity.LoginActivity;
import com.rensavex.core.activity.NoticeActivity;
import com.rensavex.core.activity.RegisterActivity;
import com.rensavex.core.activity.VerifyIdActivity;
import com.rensavex.core.data.DataManager;
import com.rensavex.example.ExampleGameActivity;
import com.rensavex.example.RobolectricHost;
import com.rensavex.example.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What SdkCore does after every login, and the switch of account that ends in onLogout. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreAccountTest {

    private BackendServer backend;
    private ExampleGameActivity game;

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
        backend.setInitValue("nflag", 0);
    }

    @Test
    public void switchAccountLogsOutAtTheBackendTellsTheGameAndTheNextLoginOpensTheLoginScreen() {
        // the player leaves the register screen that the login opens: no one is logged in
        RobolectricHost.press(game, "登录");
        // Leaving the register screen ends that login with 取消登录, so no one is logged in for the
        // next step.
        next(RegisterActivity.class).onBackPressed();
        waitForResult(game, "取消登录");
        int logouts = backend.getReceived(100013).size();
        RobolectricHost.press(game, "切换账号");
        waitForResult(game, "已退出登录");
        // A switch with no one logged in still reports 已退出登录 to the game but sends no 100013
        // request.
        assertEquals(logouts, backend.getReceived(100013).size());

        String name = SdkTestSupport.loginNewPlayer(game);
        String session = DataManager.getInstance().getUserData(game).getSessionId();
        RobolectricHost.press(game, "切换账号");
        // Waits for the second 已退出登录 result, the first being the one above, which splits the
        // results into three pieces.
        RobolectricHost.idleUntil(() -> game.getResults().split("已退出登录").length == 3, WAIT);
        // The logout request carries the session id that was current before the switch.
        assertEquals(session, last(100013).get("sessionid"));
        assertFalse(DataManager.getInstance().isLoggedIn(game));

        // the next login opens the login screen; once a login completes, logins are automatic again
        RobolectricHost.press(game, "登录");
        // After a switch the login screen shows instead of automatic login; submitting it as it
        // stands logs in the same player.
        tap(next(LoginActivity.class), "my_submit_btn");
        waitForResult(game, "登录成功: " + name);
        RobolectricHost.press(game, "登录");
        next(AutoLoginActivity.class);
        // Four pieces mean a third 登录成功: one from loginNewPlayer, the manual one, and this
        // automatic one.
        RobolectricHost.idleUntil(() -> game.getResults().split("登录成功").length == 4, WAIT);
    }

    @Test
    public void theRealNameCheckTheLoginNoticeAndTheMessageComeBeforeTheGameHearsOfTheLogin() {
        String name = SdkTestSupport.loginNewPlayer(game);
        backend.sendMessage(name, "欢迎", "第一封信");
        // nflag 2 asks for the notice at login, and the login rule value 2 brings up
        // VerifyIdActivity before it.
        backend.setInitValue("nflag", 2);
        backend.setLoginRules(false, 2, 0);
        // the game starts again and reads the new init reply; the saved account logs in
        SdkTestSupport.reset();
        game = SdkTestSupport.startInitialisedGame();
        RobolectricHost.press(game, "登录");
        next(AutoLoginActivity.class);

        // The verify screen is skipped with its right title-bar button, which leads straight to
        // the login notice.
        tap(next(VerifyIdActivity.class), "my_title_bar_right_tv"); // skip
        Activity notice = next(NoticeActivity.class);
        assertEquals(NoticeActivity.TYPE_NOTICE, notice.getIntent().getIntExtra("type", -1));
        tap(notice, "my_close_btn");
        Activity message = next(NoticeActivity.class);
        assertEquals(NoticeActivity.TYPE_MESSAGE, message.getIntent().getIntExtra("type", -1));
        // While the message is still open, the game has not yet been told of the login.
        assertFalse(game.getResults().contains("登录成功"));
        tap(message, "my_close_btn");
        waitForResult(game, "登录成功: " + name);
        // At least one 400007 report has reached the backend by the end of this login.
        assertTrue(backend.getReceived(400007).size() > 0);
    }
}
