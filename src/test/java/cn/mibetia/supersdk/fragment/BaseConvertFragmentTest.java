/*
 * Exercises BaseConvertFragment's countdown and tip popup through a TestHostActivity screen under
 * Robolectric. Each test gets a fresh activity and screen from the field initialisers. The @After
 * step interrupts the countdown thread and waits for it, so no thread outlives its test. Ticks
 * reach the test as REQUEST_CODE messages whose arg1 holds the seconds left, and awaitTick runs
 * the main looper so those messages are handled.
 */
package cn.mibetia.supersdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseConvertFragmentTest {

    /**
     * JUnit builds a new test instance per test, so every test starts with its own activity and
     * screen.
     */
    private final TestHostActivity host = Robolectric.buildActivity(TestHostActivity.class).setup().get();
    private final TestHostActivity.Screen screen = host.show(new TestHostActivity.Screen(1));

    @After
    public void stopCountdown() throws InterruptedException {
        screen.interruptCountdown();
        if (screen.countdownThread != null) {
            // The wait is bounded at 2 s so a thread that ignores the interrupt cannot hang the
            // run.
            screen.countdownThread.join(2000);
        }
    }

    /** A ButtonHandler that records the seconds left of each countdown tick. */
    private BaseConvertFragment.ButtonHandler recorder(final List<Integer> ticks) {
        // The handler is an inner class of the screen, so it is created through the screen
        // instance; messages with any other what are ignored.
        return screen.new ButtonHandler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == BaseConvertFragment.REQUEST_CODE) {
                    ticks.add(msg.arg1);
                }
            }
        };
    }

    /**
     * Polls for up to 5 s, idling the main looper each round so messages posted by the countdown
     * thread get handled, and sleeping 10 ms between tries. With no tick by then it returns
     * anyway, and the caller's get(0) fails.
     */
    private static void awaitTick(List<Integer> ticks) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (ticks.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Resolves a drawable id by name; an unknown name gives 0.
     */
    private int drawable(String name) {
        return host.getResources().getIdentifier(name, "drawable", host.getPackageName());
    }

    @Test
    public void countdownLocksTheButtonTicksToTheHandlerFollowsAStopHandlerAndEndsOnInterrupt()
            throws InterruptedException {
        Button button = host.button;
        List<Integer> first = new ArrayList<>();
        screen.startCountdown(recorder(first), button);

        assertFalse(button.isClickable());
        assertEquals(drawable("ewan_supersdk_shape_convert_btn_forbidden"),
                shadowOf(button.getBackground()).getCreatedFromResId());
        awaitTick(first);
        // The first tick reports 60 seconds left.
        assertEquals(Integer.valueOf(60), first.get(0));

        // stopping while the thread runs keeps the button locked and re-targets the ticks
        List<Integer> second = new ArrayList<>();
        // The button is made clickable first, so the next assertion shows that stopCountdown locks
        // it again.
        button.setClickable(true);
        screen.stopCountdown(recorder(second), button);
        assertFalse(button.isClickable());
        awaitTick(second);
        // A value below 60 shows that the running countdown kept going under the new handler
        // rather than restarting.
        assertTrue(second.get(0) < 60);

        screen.interruptCountdown();
        screen.countdownThread.join(2000);
        assertFalse(screen.countdownThread.isAlive());
    }

    @Test
    public void altModeClearsTheButtonBackground() {
        // Unlike the normal start, which sets the forbidden shape, MODE_ALT leaves the button with
        // no background.
        screen.startCountdownAt(screen.createHandler(), host.button, BaseConvertFragment.MODE_ALT);
        assertNull(host.button.getBackground());
    }

    @Test
    public void tipPopupShowsTheTextShakesTheAnchorAndClosesOnTouch() {
        // A null anchor creates no popup.
        screen.showPopupTip(null, "none");
        assertNull(screen.tipPopup);

        screen.showPopupTip(host.button, "first");
        PopupWindow first = screen.tipPopup;
        screen.showPopupTip(host.button, "请输入正确的手机号");
        PopupWindow tip = screen.tipPopup;
        // Showing a second tip dismisses the first one.
        assertFalse(first.isShowing());
        assertTrue(tip.isShowing());
        TextView text = (TextView) tip.getContentView().findViewById(
                host.getResources().getIdentifier("ewan_supersdk_popup_window_tip_tv", "id", host.getPackageName()));
        assertEquals("请输入正确的手机号", text.getText().toString());
        // The anchor gets an animation, which is the shake.
        assertNotNull(host.button.getAnimation());

        long now = SystemClock.uptimeMillis();
        // onTouch returns false, so the touch is not consumed, and it dismisses the tip and clears
        // the field.
        assertFalse(screen.onTouch(host.button, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        assertFalse(tip.isShowing());
        assertNull(screen.tipPopup);
    }
}
