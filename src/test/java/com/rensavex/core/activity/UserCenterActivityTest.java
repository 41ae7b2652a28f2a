/*
 * Tests the user centre for a newly logged-in player. It covers opening the centre from the game's
 * 用户中心 button, its account buttons, switching account, and its message, gift and help tabs. The
 * checks look at the requests the shared backend receives and the pages the web views load. setUp
 * switches status reports on and tearDown switches them off. Each tab tap is matched by counting
 * 400003 reports before it and waiting for one more.
 */
package com.rensavex.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.rensavex.backend.BackendServer;
import com.rensavex.core.webview.WebPages;
import com.rensavex.example.ExampleGameActivity;
import com.rensavex.example.RobolectricHost;
import com.rensavex.example.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/**
 * Runs with the WebPages.PostingWebView shadow, which the WebPages.page and WebPages.js calls work
 * with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPages.PostingWebView.class)
public class UserCenterActivityTest {

    private final BackendServer backend = RobolectricHost.backend();
    private ExampleGameActivity game;
    private String name;
    private Activity centre;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        backend.setInitValue("rd", 1); // report level: status reports are sent
        game = SdkTestSupport.startInitialisedGame();
        name = SdkTestSupport.loginNewPlayer(game);
    }

    @After
    public void tearDown() {
        backend.setInitValue("rd", 0);
    }

    private void openCentre() {
        RobolectricHost.press(game, "用户中心");
        // The centre is built and set up from the intent the game started, so the test holds the
        // live activity.
        centre = Robolectric.buildActivity(UserCenterActivity.class, SdkTestSupport.nextIntent(UserCenterActivity.class, 5000))
                .setup().get();
    }

    /**
     * Waits a second first so the tap falls outside the rapid-click window, then runs what the tap
     * posted.
     */
    private void tab(int index) {
        SdkTestSupport.idleASecond();
        ViewGroup bar = RobolectricHost.view(centre, "my_navigation_bar");
        bar.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until at least count reports have arrived and returns the newest one, which must carry
     * flag 2.
     */
    private Map<String, String> lastStatusReport(int count) {
        RobolectricHost.idleUntil(() -> backend.getReceived(400003).size() >= count, 5000);
        List<Map<String, String>> reports = backend.getReceived(400003);
        assertEquals("2", reports.get(reports.size() - 1).get("flag")); // a tap inside the user centre
        return reports.get(reports.size() - 1);
    }

    @Test
    public void userCentreShowsTheAccountAndTheUnreadDot() {
        backend.sendMessage(name, "欢迎", "新手礼包已发放");
        // Baseline: opening the centre must send exactly one more 400007 query, and the red dot
        // must show for the unread message.
        int unreadQueries = backend.getReceived(400007).size();
        openCentre();

        List<String> texts = RobolectricHost.visibleTexts(centre.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(name));
        assertTrue(texts.contains("未绑定手机"));
        RobolectricHost.idleUntil(() -> RobolectricHost.view(centre, "my_tab_red_point") != null, 5000);
        assertEquals(unreadQueries + 1, backend.getReceived(400007).size());
    }

    @Test
    public void accountTabButtonsOpenTheirScreensAndSwitchAccountLogsOut() {
        openCentre();
        Object[][] buttons = {{"my_bind_btn", BindCenterActivity.class}, {"my_verify_btn", VerifyIdActivity.class},
                {"my_change_psw_btn", ChangePswActivity.class}, {"my_query_btn", QueryPayActivity.class},
                {"my_voucher_count_btn", QueryVoucherActivity.class}};
        // Each button must start the screen paired with it; a second of idling between clicks
        // keeps them apart.
        for (Object[] button : buttons) {
            SdkTestSupport.idleASecond();
            RobolectricHost.view(centre, (String) button[0]).performClick();
            assertEquals(((Class<?>) button[1]).getName(), SdkTestSupport.nextIntent((Class<?>) button[1], 5000).getComponent().getClassName());
        }

        SdkTestSupport.idleASecond();
        RobolectricHost.view(centre, "my_switch_account_btn").performClick();
        assertEquals("确定切换账号吗？", Screens.dialogText("my_content_tv"));
        // Confirming must send one more 100013 request, report 已退出登录 to the game and close the
        // centre.
        int logouts = backend.getReceived(100013).size();
        Screens.clickDialog("my_right_btn");
        RobolectricHost.idleUntil(() -> game.getResults().contains("已退出登录"), 10000);
        assertEquals(logouts + 1, backend.getReceived(100013).size());
        assertTrue(centre.isFinishing());
    }

    @Test
    public void messagesTabShowsTheMessagesPageAndItsUnreadCount() {
        backend.sendMessage(name, "欢迎", "新手礼包已发放");
        openCentre();
        RobolectricHost.idleUntil(() -> RobolectricHost.view(centre, "my_tab_red_point") != null, 5000);
        int reports = backend.getReceived(400003).size();

        tab(1);

        // The messages tab reports type 1, the gift tab 2 and the help tab 5.
        assertEquals("1", lastStatusReport(reports + 1).get("type"));
        WebView web = RobolectricHost.view(centre, "my_web_view");
        String page = WebPages.page(web);
        assertTrue(page, page.contains("新手礼包已发放"));
        // The page's script reports the count left unread.
        WebPages.js(web, "setUnreadMsgCount", "0");
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing left unread, the dot view is gone.
        assertNull(RobolectricHost.view(centre, "my_tab_red_point"));
    }

    @Test
    public void giftTabPostsThePlayersAccountToTheGiftPage() {
        openCentre();
        int reports = backend.getReceived(400003).size();

        tab(2);

        assertEquals("2", lastStatusReport(reports + 1).get("type"));
        String page = WebPages.page(RobolectricHost.view(centre, "my_web_view"));
        // The posted page must begin with 200 and include the player's account.
        assertTrue(page, page.startsWith("200") && page.contains("帐号：" + name));
    }

    @Test
    public void helpTabOpensTheHelpPageWithThePlayersInfo() {
        openCentre();
        int reports = backend.getReceived(400003).size();

        tab(3);

        assertEquals("5", lastStatusReport(reports + 1).get("type"));
        // The help tab opens HelpActivity instead of a page inside the centre, and its title bar's
        // right icon closes it.
        Activity help = RobolectricHost.startNext(5000);
        assertEquals(HelpActivity.class, help.getClass());
        String page = WebPages.page(RobolectricHost.view(help, "my_web_view"));
        assertTrue(page, page.contains("帐号：" + name));
        SdkTestSupport.idleASecond();
        RobolectricHost.view(help, "my_title_bar_right_iv").performClick();
        assertTrue(help.isFinishing());
    }
}
