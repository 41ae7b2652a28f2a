package com.rensavex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

/**
 * Robolectric gives each test a new application but keeps the classes, so the SDK's singletons
 * and static state would outlive a test. reset() clears them, as a new process would start.
 */
public final class SdkTestSupport {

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
        awaitEarlierSdkThreads();
        try {
            for (String name : STATEFUL_CLASSES) {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                        continue;
                    }
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    if (type == boolean.class) {
                        field.setBoolean(null, false);
                    } else if (type == long.class) {
                        // RapidClickGuard's last click: long before any clock of the new test.
                        field.setLong(null, Long.MIN_VALUE / 2);
                    } else if (!type.isPrimitive()) {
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
        long deadline = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            boolean busy = false;
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                busy |= e.getKey() != Thread.currentThread()
                        && Arrays.toString(e.getValue()).contains("com.rensavex.");
            }
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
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
        Activity register = RobolectricHost.startNext(20000);
        RobolectricHost.idleUntil(() -> RobolectricHost.view(register, "my_account_register_btn") != null, 5000);
        RobolectricHost.view(register, "my_account_register_btn").performClick();
        RobolectricHost.idleUntil(() -> RobolectricHost.view(register, "my_account_et") != null, 5000);
        String username = ((TextView) RobolectricHost.view(register, "my_account_et")).getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RobolectricHost.view(register, "my_submit_btn").performClick();
        Activity bindPhone = RobolectricHost.startNext(20000);
        RobolectricHost.view(bindPhone, "my_title_bar_right_tv").performClick();
        RobolectricHost.idleUntil(() -> game.getResults().contains("登录成功: " + username), 20000);
        return username;
    }
}
