package com.rensavex.example;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric gives each test a new application but keeps the classes, so the SDK's singletons
 * and static state would outlive a test. reset() clears them, as a new process would start.
 */
public final class SdkTestSupport {

    private static final String[] STATEFUL_CLASSES = {
            "com.rensavex.common.util.RapidClickGuard",
            "com.rensavex.common.download.DownloadManager",
            "com.rensavex.host.session.SdkInternal",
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
}
