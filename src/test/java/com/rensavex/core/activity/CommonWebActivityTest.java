/*
 * Opens CommonWebActivity from the register and find-password screens of an initialised example
 * game and checks which page its web view holds, read through WebPages.page.
 * RobolectricHost.startNext takes the next started activity, waiting up to the given number of
 * milliseconds. The dialog buttons are pressed through Screens.clickDialog.
 */
package com.rensavex.core.activity;

import static com.rensavex.example.SdkTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.rensavex.core.webview.WebPages;
import com.rensavex.example.ExampleGameActivity;
import com.rensavex.example.RobolectricHost;
import com.rensavex.example.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The plain web pages: the user agreement and the find-password guide. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest {

    private ExampleGameActivity game;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        game = SdkTestSupport.startInitialisedGame();
    }

    @Test
    public void registerScreenOpensTheUserAgreement() {
        RobolectricHost.press(game, "登录");
        // The first screen after the login button gets a longer wait than the later steps.
        Activity register = RobolectricHost.startNext(20000);
        tap(register, "my_ua_btn");
        Activity page = RobolectricHost.startNext(5000);

        assertEquals(CommonWebActivity.class, page.getClass());
        assertTrue(RobolectricHost.visibleTexts(page.getWindow().getDecorView()).contains("用户协议"));
        assertTrue(WebPages.page(RobolectricHost.view(page, "my_web_view")).contains("注册或登录即表示你同意遵守本协议"));
        // Closing asks first (show_exit).
        tap(page, "my_title_bar_right_iv");
        assertFalse(page.isFinishing());
        // The close only takes effect once the dialog's right button confirms it.
        Screens.clickDialog("my_right_btn");
        assertTrue(page.isFinishing());
    }

    @Test
    public void findPasswordScreenOpensTheGuide() {
        FindPswActivity.start(game);
        Activity findPsw = RobolectricHost.startNext(5000);
        tap(findPsw, "my_help_btn");
        // The help button opens a dialog first; the right button confirms it, and only then is the
        // guide page started.
        Screens.clickDialog("my_right_btn");
        Activity page = RobolectricHost.startNext(5000);

        assertEquals(CommonWebActivity.class, page.getClass());
        assertTrue(WebPages.page(RobolectricHost.view(page, "my_web_view")).contains("未绑定手机请联系客服"));
    }
}
