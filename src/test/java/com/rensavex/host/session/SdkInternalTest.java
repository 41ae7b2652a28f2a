/*
 * Runs the game's calls through SdkInternal on the example game against the test backend, and
 * checks what reaches the game's result text, toasts and started activities. Each test begins with
 * SdkTestSupport.reset(). Most start from startInitialisedGame(); a few build the game without
 * init to check calls made too early. findInWindowsOf and find walk the view trees of the windows
 * an activity added, to locate the float icon and its menu item.
 */
package com.rensavex.host.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavex.common.util.ResourceUtil;
import com.rensavex.core.activity.HelpActivity;
import com.rensavex.example.ExampleGameActivity;
import com.rensavex.example.RobolectricHost;
import com.rensavex.example.SdkTestSupport;
import com.morgoo.droidplugin.pm.PluginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/**
 * The game's entry points through SdkInternal, the local mode and SdkCore, and the results back
 * through HostCallbackImpl to the open listeners, pressed on the example game against the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkInternalTest {

    @Before
    public void setUp() {
        SdkTestSupport.reset();
    }

    @Test
    public void initEndsInInitSuccess() {
        ExampleGameActivity game = SdkTestSupport.startInitialisedGame();
        assertEquals("初始化成功\n", game.getResults());
    }

    @Test
    public void initOfAGameWhoseNameHasQuotesSendsTheHostVersion() {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(packageName).applicationInfo.nonLocalizedLabel = "\"Dragon\" Saga";
        SdkTestSupport.startInitialisedGame();
        assertEquals("513", SdkTestSupport.last(400008).get("hostvc"));
    }

    @Test
    public void droidPluginConnectingJustAfterTheTwoSecondTimerStartsNoSecondInit() {
        RobolectricHost.backend();
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // The check that the timer starts waits for SdkInternal while DroidPlugin connects.
        synchronized (SdkInternal.getInstance()) {
            RobolectricHost.press(game, "初始化");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            PluginManager.getInstance().init(RuntimeEnvironment.getApplication());
            PluginManager.getInstance().connectToService();
        }
        RobolectricHost.idleUntil(() -> game.getResults().contains("初始化成功"), 20000);
        // Two more seconds of wall time give any second init time to add a line; the results must
        // still show exactly one.
        long settled = System.currentTimeMillis() + 2000;
        RobolectricHost.idleUntil(() -> System.currentTimeMillis() > settled, 5000);
        assertEquals("初始化成功\n", game.getResults());
        assertEquals("100,123,106,108", SdkInternal.getInstance().getInitRecord().getResultCode());
    }

    @Test
    public void loginOnAFreshInstallRegistersAndReportsTheAccount() {
        ExampleGameActivity game = SdkTestSupport.startInitialisedGame();
        String username = SdkTestSupport.loginNewPlayer(game);
        assertEquals("初始化成功\n登录成功: " + username + "\n", game.getResults());
    }

    @Test
    public void loginBeforeInitOnlyShowsTheNotInitialisedToast() {
        RobolectricHost.backend();
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        RobolectricHost.press(game, "登录");
        // Three seconds of looper time let any delayed work run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ResourceUtil.getString(game, "my_error_not_init"), ShadowToast.getTextOfLatestToast());
        assertEquals("", game.getResults());
        // No SDK screen was started by the login press.
        assertNull(RobolectricHost.nextStartedActivity());
    }

    @Test
    public void exitBeforeInitAfterOnAppCreateIsLeftToTheGame() {
        RobolectricHost.backend();
        SdkInternal.getInstance().onAppCreate(RuntimeEnvironment.getApplication());
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        RobolectricHost.press(game, "退出");
        RobolectricHost.idleUntil(() -> game.getResults().contains("游戏自行退出"), 5000);
    }

    @Test
    public void exitWithAdsFlagZeroLeavesTheExitToTheGame() {
        RobolectricHost.backend().setInitValue("es", 0);
        ExampleGameActivity game = SdkTestSupport.startInitialisedGame();
        // Clears the activities started so far, so the null check below sees only what the exit
        // press starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        RobolectricHost.press(game, "退出");
        RobolectricHost.idleUntil(() -> game.getResults().contains("游戏自行退出"), 5000);
        assertNull("no SDK exit screen", RobolectricHost.nextStartedActivity());
    }

    @Test
    public void afterLoginTheFloatIconShowsAndItsHelpItemOpensHelp() {
        ExampleGameActivity game = SdkTestSupport.startInitialisedGame();
        SdkTestSupport.loginNewPlayer(game);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The player is back in the game: its onPause and onResume call SdkInternal's.
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        instrumentation.callActivityOnPause(game);
        instrumentation.callActivityOnResume(game);
        shadowOf(Looper.getMainLooper()).idle();

        // The first visible ImageView in the game's windows is taken as the float icon.
        ImageView icon = (ImageView) findInWindowsOf(game, ImageView.class, null);
        assertNotNull("float icon in the game's window", icon);
        assertNotNull(icon.getDrawable());

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap on the icon.
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();

        String help = ResourceUtil.getString(game, "my_float_help");
        View item = findInWindowsOf(game, TextView.class, help);
        assertNotNull("menu item " + help, item);
        ((View) item.getParent()).performClick();
        Activity next = RobolectricHost.startNext(5000);
        assertEquals(HelpActivity.class, next.getClass());
    }

    /** The first visible view of that type (and text) in the windows added by the activity. */
    private static View findInWindowsOf(Activity activity, Class<?> type, String text) {
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            // Only windows whose root view's context is this activity are searched.
            View found = root.getContext() == activity ? find(root, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, Class<?> type, String text) {
        // An invisible or gone view hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // With text given, the match casts to TextView, so type must be TextView or a subclass;
        // contentEquals compares the characters of the text.
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Searches depth first in child order, and the first match wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
