/*
 * Shows a toast from any thread. The toast is built with the application context when there is
 * one; it runs at once on the main thread and is otherwise posted to a handler bound to the main
 * looper.
 */
package com.rensavex.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from any thread: off the main thread the toast is posted to the main looper.
 */
public class ToastUtil {

    /**
     * This handler is created when the class loads and is tied to the main looper, so toasts
     * posted through it always run on the main thread, whatever thread called show.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void showLong(Context context, String msg) {
        show(context, msg, true);
    }

    /**
     * @param longDuration true for Toast.LENGTH_LONG, false for Toast.LENGTH_SHORT
     */
    public static void show(Context context, final String msg, final boolean longDuration) {
        // Falls back to the given context when it has no application context.
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, msg,
                        longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN_HANDLER.post(r);
        }
    }
}
