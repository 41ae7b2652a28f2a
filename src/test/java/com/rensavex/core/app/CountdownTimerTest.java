/*
 * Checks the countdown on the SMS code button of the screen reached from the example game's 登录
 * button. After a click the button stays unclickable while its label counts seconds down. Once 60
 * seconds have passed it becomes clickable again with the resend label. Robolectric's main looper
 * is advanced with idleFor, so no real time is waited.
 */
package com.rensavex.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.rensavex.example.ExampleGameActivity;
import com.rensavex.example.RobolectricHost;
import com.rensavex.example.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CountdownTimerTest {

    @Before
    public void setUp() {
        SdkTestSupport.reset();
    }

    /** After a code is sent, the code button counts 60 seconds down, then offers to send again. */
    @Test
    public void theCodeButtonOffersResendAfterSixtySeconds() {
        ExampleGameActivity game = SdkTestSupport.startInitialisedGame();
        RobolectricHost.press(game, "登录");
        Activity register = RobolectricHost.startNext(20000);
        ((EditText) RobolectricHost.view(register, "my_phone_et"))
                .setText(String.valueOf(15000000000L + System.nanoTime() % 1000000000L));
        Button code = RobolectricHost.view(register, "my_code_btn");
        SdkTestSupport.idleASecond();
        code.performClick();
        // The button turning unclickable marks that the code was requested and the count has
        // begun.
        RobolectricHost.idleUntil(() -> !code.isClickable(), 20000);

        // At 50 seconds it must still be counting with the seconds left in its label; the further
        // 10 reach the 60-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertFalse(code.isClickable());
        assertTrue(code.getText().toString().matches("\\d+秒后重发"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(code.isClickable());
        assertEquals("重新获取", code.getText().toString());
    }
}
