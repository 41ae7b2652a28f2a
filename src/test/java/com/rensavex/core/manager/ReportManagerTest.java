/*
 * Checks which SDK reports the fake BackendServer receives, keyed by numeric report code, as the
 * init value rd (report level) changes. Each test starts an initialised example game after rd is
 * set, because the level comes from the init reply. Reports arrive asynchronously, so the helper
 * last waits for the expected count before reading. floatView and find walk every window root to
 * click views of the SDK's float window, leaving activity windows aside.
 */
package com.rensavex.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import com.rensavex.backend.BackendServer;
import com.rensavex.core.activity.AutoLoginActivity;
import com.rensavex.core.activity.UserCenterActivity;
import com.rensavex.example.ExampleGameActivity;
import com.rensavex.example.RobolectricHost;
import com.rensavex.example.SdkTestSupport;
import com.rensavex.host.session.SdkInternal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Reports that reach the backend: logs handed over by the host (400006) and tap statistics (400002, 400003). */
@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {

    /**
     * Obtained through a static accessor, so the same server and its settings carry across tests;
     * this is why tearDown puts rd back to 0.
     */
    private final BackendServer backend = RobolectricHost.backend();
    private ExampleGameActivity game;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        backend.setInitValue("rd", 1); // report level
    }

    @After
    public void tearDown() {
        backend.setInitValue("rd", 0);
    }

    /**
     * Waits up to 5000 ms until at least count reports with this code exist, then demands exactly
     * count and returns the newest. For example, with 3 earlier reports, last(code, 4) returns
     * index 3 and fails if a fifth has already arrived.
     */
    private Map<String, String> last(int code, int count) {
        RobolectricHost.idleUntil(() -> backend.getReceived(code).size() >= count, 5000);
        List<Map<String, String>> received = backend.getReceived(code);
        assertEquals(count, received.size());
        return received.get(count - 1);
    }

    @Test
    public void errorLogsFromTheHostReachTheBackend() {
        game = SdkTestSupport.startInitialisedGame();
        // Taken before the action, so reports sent during start-up do not disturb the assertion.
        int before = backend.getReceived(400006).size();
        // As the host's SdkMode hands them over (LocalSdkMode.reportInitRecord).
        SdkCore.getInstance().reportErrorLogs(game, "{\"resultCode\":\"113\"}");

        Map<String, String> report = last(400006, before + 1);
        // Host logs go out with errortype "0" and the text untouched as errmsg.
        assertEquals("0", report.get("errortype"));
        assertEquals("{\"resultCode\":\"113\"}", report.get("errmsg"));
    }

    @Test
    public void noReportsAtReportLevel0() {
        // Set before the game starts, so its init reply carries level 0.
        backend.setInitValue("rd", 0);
        game = SdkTestSupport.startInitialisedGame();
        int before = backend.getReceived(400006).size();
        SdkCore.getInstance().reportErrorLogs(game, "log");
        SdkCore.getInstance().onFloatItemClick(game, 1);
        int flags = backend.getReceived(400003).size();
        // Running the next start gives background sends up to 5000 ms to happen before the counts
        // are compared.
        RobolectricHost.startNext(5000);
        assertEquals(before, backend.getReceived(400006).size());
        assertEquals(flags, backend.getReceived(400003).size());
    }

    @Test
    public void loginEventRecordsReachTheBackendAtReportLevel2Only() {
        // Taken before the game starts, so loginRecords sees every record from start-up and login.
        int before = backend.getReceived(400006).size();
        game = SdkTestSupport.startInitialisedGame();
        SdkTestSupport.loginNewPlayer(game);
        // At level 1 no errortype 2 records appear.
        assertEquals("", loginRecords(before));

        backend.setInitValue("rd", 2);
        // A fresh start is needed for the game to read rd 2; the saved account then logs in
        // automatically through AutoLoginActivity.
        SdkTestSupport.reset();
        game = SdkTestSupport.startInitialisedGame();
        RobolectricHost.press(game, "登录");
        SdkTestSupport.next(AutoLoginActivity.class);
        RobolectricHost.idleUntil(() -> loginRecords(before).contains("login_success"), 20000);
        assertTrue(loginRecords(before).contains("login_start"));
    }

    /** The messages of the event records (400006, error type 2) received after the first count. */
    private String loginRecords(int count) {
        // Concatenates the errmsg of errortype "2" reports from index count onward, so contains
        // can look for event names such as login_start in a single string.
        StringBuilder messages = new StringBuilder();
        List<Map<String, String>> received = backend.getReceived(400006);
        for (Map<String, String> report : received.subList(count, received.size())) {
            if ("2".equals(report.get("errortype"))) {
                messages.append(report.get("errmsg"));
            }
        }
        return messages.toString();
    }

    @Test
    public void floatTapsReachTheBackend() {
        game = SdkTestSupport.startInitialisedGame();
        SdkTestSupport.loginNewPlayer(game);
        // Idling after onResume runs the posted work, so the float window's views exist before the
        // counts are taken.
        SdkInternal.getInstance().onResume(game);
        shadowOf(Looper.getMainLooper()).idle();
        int startups = backend.getReceived(400002).size();
        int flags = backend.getReceived(400003).size();

        // The icon is the first ImageView outside activity windows. Tapping it sends one 400002
        // report, and last waits for that report before the menu entry is used.
        floatView(ImageView.class, null).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        last(400002, startups + 1);
        // The menu entry is the ViewGroup whose only visible text is 消息; its tap sends 400003 with
        // flag 1 and type 1.
        floatView(ViewGroup.class, "消息").performClick();

        Map<String, String> report = last(400003, flags + 1);
        assertEquals("1", report.get("flag"));
        assertEquals("1", report.get("type"));
        Intent centre = RobolectricHost.nextStartedActivity();
        // Other starts may be queued ahead, so started intents are drained until the
        // UserCenterActivity one, whose entrance extra must be 1.
        while (centre != null && !centre.getComponent().getClassName().equals(UserCenterActivity.class.getName())) {
            centre = RobolectricHost.nextStartedActivity();
        }
        assertEquals(1, centre.getIntExtra("entrance", -1));
    }

    /** A view of the float window (icon or menu entry): of that type, holding that text if given. */
    private <T extends View> T floatView(Class<T> type, String text) {
        // Roots are tried in the order WindowManagerGlobal lists them. The first match whose root
        // is not a DecorView is taken, which skips views inside activity windows.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View found = find(WindowManagerGlobal.getInstance().getRootView(name), type, text);
            if (found != null && !found.getRootView().getClass().getName().contains("DecorView")) {
                return type.cast(found);
            }
        }
        throw new AssertionError("no float view " + text);
    }

    private static View find(View view, Class<?> type, String text) {
        // Searches depth-first, parent before children. When text is given, visibleTexts must be
        // exactly that one text, so a group that holds more text does not match.
        if (type.isInstance(view) && (text == null || RobolectricHost.visibleTexts(view).equals(List.of(text)))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
