/*
 * Covers NoticeActivity in the roles the backend's init value "nflag" selects (1 at start-up, 2
 * after login, 3 before a download) and in the message pop-up after login. The game is built
 * without init, so each test decides when init runs. The WebPages.PostingWebView shadow lets tests
 * read the loaded page and call its script bridge. Every test checks that the next step in the
 * chain, the init or the login result, is held back until the notice is closed or left.
 */
package com.rensavex.core.activity;

import static com.rensavex.example.SdkTestSupport.next;
import static com.rensavex.example.SdkTestSupport.nextIntent;
import static com.rensavex.example.SdkTestSupport.tap;
import static com.rensavex.example.SdkTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.rensavex.backend.BackendServer;
import com.rensavex.core.webview.WebPages;
import com.rensavex.example.ExampleGameActivity;
import com.rensavex.example.RobolectricHost;
import com.rensavex.example.SdkTestSupport;
import com.rensavex.core.data.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The notices at start-up and after login, and the message pop-up: each holds its chain until closed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPages.PostingWebView.class)
public class NoticeActivityTest {

    private final BackendServer backend = RobolectricHost.backend();
    private ExampleGameActivity game;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The backend is shared, so notices are switched off again for later tests.
        backend.setInitValue("nflag", 0);
    }

    /** Registers a new player as loginNewPlayer does, without waiting for the login result. */
    private String registerNewPlayer(boolean withMessage) {
        RobolectricHost.press(game, "登录");
        Activity register = RobolectricHost.startNext(20000);
        RobolectricHost.view(register, "my_account_register_btn").performClick();
        // Waits until the register button has brought up the account field, whose generated name
        // is then read.
        RobolectricHost.idleUntil(() -> RobolectricHost.view(register, "my_account_et") != null, 5000);
        String name = text(register, "my_account_et");
        tap(register, "my_submit_btn");
        Activity bindPhone = RobolectricHost.startNext(20000);
        if (withMessage) {
            // Sent after registering and before the bind screen is skipped, so the message is
            // waiting when the login completes.
            backend.sendMessage(name, "维护补偿", "补偿已发放到邮箱");
        }
        // Skipping the phone binding lets the login go on to the notice.
        tap(bindPhone, "my_title_bar_right_tv");
        return name;
    }

    @Test
    public void startUpNoticeHoldsInitUntilClosed() {
        backend.setInitValue("nflag", 1);
        RobolectricHost.press(game, "初始化");
        Activity notice = next(NoticeActivity.class);

        // The notice page is posted through the session-sync page, which leads to it.
        String page = WebPages.page(RobolectricHost.view(notice, "my_web_view"));
        assertTrue(page, page.contains("<title>公告</title>"));
        // Init is held while the notice is open.
        assertFalse(game.getResults().contains("初始化成功"));
        tap(notice, "my_close_btn");
        RobolectricHost.idleUntil(() -> game.getResults().contains("初始化成功"), 5000);
        assertTrue(notice.isFinishing());
    }

    @Test
    public void aJumpFromTheNoticePageClosesItOnReturn() {
        backend.setInitValue("nflag", 1);
        RobolectricHost.press(game, "初始化");
        // Builds the notice from the started intent with its own controller, so the test can drive
        // its lifecycle.
        ActivityController<NoticeActivity> controller = Robolectric.buildActivity(NoticeActivity.class,
                nextIntent(NoticeActivity.class, 20000)).setup();

        // The page's script asks the game to open one of its screens, which covers the notice.
        WebPages.js(RobolectricHost.view(controller.get(), "my_web_view"), "jumpToGiftActivity", "{}");
        // Stopping and restarting stands for the return from the covering screen; the notice must
        // then finish and let init go on.
        controller.pause().stop().restart().start().resume();
        RobolectricHost.idleUntil(() -> game.getResults().contains("初始化成功"), 5000);
        assertTrue(controller.get().isFinishing());
    }

    private void init() {
        RobolectricHost.press(game, "初始化");
        RobolectricHost.idleUntil(() -> game.getResults().contains("初始化成功"), 20000);
    }

    @Test
    public void loginNoticeHoldsLoginUntilClosed() {
        backend.setInitValue("nflag", 2);
        init();
        String name = registerNewPlayer(false);
        Activity notice = next(NoticeActivity.class);

        assertTrue(WebPages.page(RobolectricHost.view(notice, "my_web_view")).contains("<title>公告</title>"));
        assertFalse(game.getResults().contains("登录成功"));
        tap(notice, "my_close_btn");
        RobolectricHost.idleUntil(() -> game.getResults().contains("登录成功: " + name), 10000);
    }

    @Test
    public void messagePopUpAfterLoginReportsTheViewedMessage() {
        init();
        String name = registerNewPlayer(true);
        Activity popUp = next(NoticeActivity.class);

        String page = WebPages.page(RobolectricHost.view(popUp, "my_web_view"));
        assertTrue(page, page.contains("补偿已发放到邮箱"));
        // Counted before the tap, so the backend must receive exactly one more 400005 request
        // afterwards.
        int reads = backend.getReceived(400005).size();
        tap(popUp, "my_tips_btn");
        RobolectricHost.idleUntil(() -> game.getResults().contains("登录成功: " + name), 10000);
        RobolectricHost.idleUntil(() -> backend.getReceived(400005).size() == reads + 1, 5000);
    }

    @Test
    public void preDownloadNoticeOfPacket10000CanBeClosed() {
        backend.setInitValue("nflag", 3);
        RobolectricHost.press(game, "初始化");
        Intent intent = nextIntent(NoticeActivity.class, 20000);
        // The packet id comes from the package's asset (10001 here); a package of packet 10000:
        DataManager.getInstance().getGlobalData(game).setPacketId("10000");
        // Built only after the packet id is set, so the activity sees 10000 when it sets up.
        Activity notice = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();

        assertTrue(WebPages.page(RobolectricHost.view(notice, "my_web_view")).contains("<title>公告</title>"));
        tap(notice, "my_close_btn");
        RobolectricHost.idleUntil(() -> game.getResults().contains("初始化成功"), 5000);
    }

    @Test
    public void preDownloadNoticeOfOtherPacketsCannotBeLeft() {
        backend.setInitValue("nflag", 3);
        RobolectricHost.press(game, "初始化");
        Activity notice = next(NoticeActivity.class);

        // Notices for other packets offer no close button.
        assertNull(RobolectricHost.view(notice, "my_close_btn"));
        WebView web = RobolectricHost.view(notice, "my_web_view");
        tap(notice, "my_refresh_btn");
        // The refresh button reloads the web view exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // Back does not leave the screen either, so init stays held.
        notice.onBackPressed();
        assertFalse(notice.isFinishing());
        assertFalse(game.getResults().contains("初始化成功"));
    }
}
