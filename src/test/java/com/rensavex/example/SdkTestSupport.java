/*
 * Test helpers shared by the SDK's Robolectric tests. reset() must run first in each test. It
 * waits until threads left by an earlier test stop running SDK code, drains what they posted to
 * the main looper, and then clears the mutable static fields of the listed classes by reflection.
 * The other helpers build on RobolectricHost: they start and initialise the example game, log a
 * new player in, move between started activities, tap and read views by id name, and read what the
 * backend received.
 */
package com.rensavex.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rensavex.common.util.ResourceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Robolectric gives each test a new application but keeps the classes, so the SDK's singletons
 * and static state would outlive a test. reset() clears them, as a new process would start.
 * The steps the job tests share (screens, taps, result lines) stand here too.
 */
public final class SdkTestSupport {

    /** How long a step waits for a screen, a result line or a backend reply. */
    public static final long WAIT = 30000;

    /**
     * Classes whose static fields hold state that one test leaves behind. Each is loaded by name,
     * so a name that no longer resolves makes reset() fail with an AssertionError.
     */
    private static final String[] STATEFUL_CLASSES = {
            "com.rensavex.common.util.RapidClickGuard",
            "com.rensavex.common.download.DownloadManager",
            "com.rensavex.host.session.SdkInternal",
            "com.rensavex.host.sdkmode.PluginSdkMode",
            "com.morgoo.droidplugin.pm.PluginManager",
            "com.rensavex.host.floatview.FloatWindowManager",
            "com.rensavex.core.app.PreferenceStore",
            "com.rensavex.core.app.LoadingManager",
            "com.rensavex.core.app.DialogManager",
            "com.rensavex.core.app.AppContext",
            "com.rensavex.core.app.CountdownTimer",
            "com.rensavex.core.manager.PluginUpdateManager",
            "com.rensavex.core.manager.FloatResManager",
            "com.rensavex.core.manager.NoticeManager",
            "com.rensavex.core.manager.VerifyManager",
            "com.rensavex.core.manager.SdkCore",
            "com.rensavex.core.manager.ReportManager",
            "com.rensavex.core.manager.MessageManager",
            "com.rensavex.core.data.DataManager",
    };

    private SdkTestSupport() {
    }

    public static void reset() {
        // The first wait comes before the looper check, so threads still running have posted what
        // they will post before the looper is drained.
        awaitEarlierSdkThreads();
        if (!shadowOf(Looper.getMainLooper()).isIdle()) {
            // What those threads posted to the main looper runs now, against their own test's state.
            shadowOf(Looper.getMainLooper()).idle();
            // Running the posted work can start more SDK threads, so they are waited for again
            // before any field is cleared.
            awaitEarlierSdkThreads();
        }
        try {
            for (String name : STATEFUL_CLASSES) {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Static finals are kept; only static fields that code can reassign are reset.
                    if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                        continue;
                    }
                    // Needed for private fields; without it, setting a private static throws
                    // IllegalAccessException.
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    // Booleans become false and longs a value far in the past. The long is half of
                    // Long.MIN_VALUE so that a difference such as 1000 minus it still fits in a
                    // long, where 1000 minus Long.MIN_VALUE would overflow.
                    if (type == boolean.class) {
                        field.setBoolean(null, false);
                    } else if (type == long.class) {
                        // RapidClickGuard's last click: long before any clock of the new test.
                        field.setLong(null, Long.MIN_VALUE / 2);
                    } else if (!type.isPrimitive()) {
                        // Reference fields become null, as in a freshly loaded class. int and
                        // other primitive fields besides boolean and long keep their values.
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Work that an earlier test left running (HTTP calls, the init chain) would rebuild the
     * singletons from that test's data after the reset: wait until no thread runs SDK code.
     */
    private static void awaitEarlierSdkThreads() {
        // Gives up after 20 s and returns even if SDK threads are still busy.
        long deadline = System.currentTimeMillis() + 20000;
        int quiet = 0;
        // Needs three quiet checks in a row, 20 ms apart, so that a single idle moment between two
        // steps of other threads' work is not taken as the end.
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            boolean busy = false;
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                // A thread counts as busy when any frame of its stack is in a com.rensavex. class.
                // The test thread is skipped because it is running this code.
                busy |= e.getKey() != Thread.currentThread()
                        && Arrays.toString(e.getValue()).contains("com.rensavex.");
            }
            // Any busy thread sets the count of quiet checks back to zero.
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting, so the caller still sees the
                // interrupt.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Starts the example game and initialises the SDK through its button. */
    public static ExampleGameActivity startInitialisedGame() {
        RobolectricHost.backend();
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        RobolectricHost.press(game, "初始化");
        // Waits up to 20 s for the success line, so the game is returned with the SDK initialised.
        RobolectricHost.idleUntil(() -> game.getResults().contains("初始化成功"), 20000);
        return game;
    }

    /**
     * Logs a new player in as the game does on a fresh install: login opens the register screen,
     * where the quick account registration with the generated account is submitted; the phone
     * binding that follows is skipped.
     *
     * @return the registered account's name
     */
    public static String loginNewPlayer(ExampleGameActivity game) {
        RobolectricHost.press(game, "登录");
        // The login press starts the register activity, which startNext brings up.
        Activity register = RobolectricHost.startNext(20000);
        // view() can return null until the screen's layout is in place, so the test waits for the
        // button instead of clicking at once.
        RobolectricHost.idleUntil(() -> RobolectricHost.view(register, "my_account_register_btn") != null, 5000);
        RobolectricHost.view(register, "my_account_register_btn").performClick();
        RobolectricHost.idleUntil(() -> RobolectricHost.view(register, "my_account_et") != null, 5000);
        // The account field already holds the generated account name. It is read before submitting
        // so that the login result line can be checked against it.
        String username = text(register, "my_account_et");
        // A second of looper time passes so that the submit click falls outside the rapid-click
        // window after the register click.
        idleASecond();
        RobolectricHost.view(register, "my_submit_btn").performClick();
        Activity bindPhone = RobolectricHost.startNext(20000);
        // The right title-bar action on the phone-binding screen skips the binding.
        RobolectricHost.view(bindPhone, "my_title_bar_right_tv").performClick();
        // The login result line carries the account name, which ties the login to this
        // registration.
        RobolectricHost.idleUntil(() -> game.getResults().contains("登录成功: " + username), 20000);
        return username;
    }

    /** Runs the main looper for a second, past the rapid-click window. */
    public static void idleASecond() {
        // idleFor advances the looper's clock by a second and runs what falls due, so delayed
        // messages posted within that second run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits for the next started activity of that class, passing over others (e.g. loading screens). */
    public static Intent nextIntent(Class<?> type, long timeoutMillis) {
        Intent[] found = new Intent[1];
        RobolectricHost.idleUntil(() -> {
            // Each started activity is taken off the queue. Those of another class are dropped for
            // good, not put back.
            for (Intent i; (i = RobolectricHost.nextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, timeoutMillis);
        // found[0] is set only by a match, so it stays null if no Intent of that class was
        // started.
        return found[0];
    }

    /** Brings up the next started activity of that class as the system would. */
    public static <T extends Activity> T next(Class<? extends T> type) {
        // Builds the activity from the started Intent, so it sees the extras the SDK put in it.
        return Robolectric.buildActivity(type, nextIntent(type, WAIT)).setup().get();
    }

    /** Turns the screen: the activity saves its state and is destroyed, and a new one comes up from that state. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        Instrumentation instrumentation = new Instrumentation();
        Bundle saved = new Bundle();
        // The calls follow the system's order for a configuration change: pause, save state, stop,
        // destroy. The old activity is done with before the new one is built.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnSaveInstanceState(activity, saved);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
        // The new instance gets the old Intent and is set up with the saved Bundle, so creating
        // and restoring it see the saved state.
        return (T) Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(saved).get();
    }

    /** Clicks the shown view of that id name after the rapid-click window, then idles. */
    public static void tap(Activity activity, String id) {
        // Idling a second first keeps this click out of the rapid-click window of the previous
        // one.
        idleASecond();
        RobolectricHost.view(activity, id).performClick();
        // Runs what the click posted, so the caller sees its effect on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the text of the shown text field of that id name. */
    public static void type(Activity activity, String id, String text) {
        ((TextView) RobolectricHost.view(activity, id)).setText(text);
    }

    /** The text of the shown text view of that id name. */
    public static String text(Activity activity, String id) {
        // Casts, so the id must name a TextView or a subclass such as EditText.
        return ((TextView) RobolectricHost.view(activity, id)).getText().toString();
    }

    /** The text of the tip that a screen shows at a field it rejects. */
    public static String tip() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails unless the latest popup is still showing, so a tip that has already closed is not
        // read.
        assertTrue(popup.isShowing());
        // The content view's id is resolved by name through ResourceUtil, as the SDK's own ids
        // are.
        int id = ResourceUtil.getIdentifier(RuntimeEnvironment.getApplication(), "my_content_tv", "id");
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    /** The SDK's string resource of that name. */
    public static String string(String name) {
        return ResourceUtil.getString(RuntimeEnvironment.getApplication(), name);
    }

    /** Waits until the game's last result line is that line. */
    public static void waitForResult(ExampleGameActivity game, String line) {
        // Result lines each end with a newline, so only the whole last line matches: results
        // "A\nB\n" match B but not A.
        RobolectricHost.idleUntil(() -> game.getResults().endsWith(line + "\n"), WAIT);
    }

    /** The fields of the last request of that protocol that the backend received. */
    public static Map<String, String> last(int protocol) {
        List<Map<String, String>> received = RobolectricHost.backend().getReceived(protocol);
        // Throws IndexOutOfBoundsException if the backend has received no request of that
        // protocol.
        return received.get(received.size() - 1);
    }

    /** A random mobile number, new to the backend as a rule. */
    public static String newPhone() {
        // nextInt(899999999) gives 0 to 899999998, so the sum runs from 100000000 to 999999998 and
        // the number always has 11 digits. For example, 0 gives 13100000000.
        return "13" + (100000000 + new Random().nextInt(899999999));
    }

    /** Taps "get code", waits for the countdown that follows the reply, and returns the code. */
    public static String smsCode(Activity activity, String phone) {
        tap(activity, "my_code_btn");
        // The code button stops being clickable once the countdown starts, which follows the
        // backend's reply, so the code exists when it is read.
        RobolectricHost.idleUntil(() -> !RobolectricHost.view(activity, "my_code_btn").isClickable(), WAIT);
        return RobolectricHost.backend().getLastSmsCode(phone);
    }
}
