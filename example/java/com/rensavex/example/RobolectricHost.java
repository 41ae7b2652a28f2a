/*
 * Lets tests run the SDK under Robolectric. backend starts one BackendServer for each sandbox and
 * points the JVM's HTTP proxy properties at it, so requests made through HttpURLConnection reach
 * it. idleUntil advances the main looper in 100 ms steps until a condition holds, and startNext
 * builds on it to wait for the next activity that was started and launch it. press, view and
 * visibleTexts walk the window's view tree to click buttons by label, find shown views by id name
 * and read what is on screen.
 */
package com.rensavex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rensavex.backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Robolectric as the SDK's host: the backend stand-in behind the JVM's proxy settings (the SDK
 * names fixed host names), the main looper, and the screens that the SDK starts.
 */
public final class RobolectricHost {

    /**
     * Null until the first call to backend, then reused by every later call.
     */
    private static BackendServer backend;

    private RobolectricHost() {
    }

    /**
     * The backend stand-in of this Robolectric sandbox (each sandbox has its own statics); every
     * HTTP request of the SDK goes to it from this call on.
     */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            try {
                // The server gets GameSdk.APP_KEY, the same key that the example game passes to
                // init.
                backend = new BackendServer(GameSdk.APP_KEY).start();
            } catch (IOException e) {
                // The exception is wrapped as unchecked so that backend can be called without a
                // throws clause.
                throw new UncheckedIOException(e);
            }
        }
        // The proxy settings are the JVM's: point them at this sandbox's backend.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // This runs on every call, not just the first, so any call restores the proxy settings if
        // something else changed them.
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
        return backend;
    }

    /** Runs the main looper, moving its clock on, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        // The deadline is wall-clock time, while idleFor moves only the looper's clock, so a 30000
        // ms timeout allows 30 real seconds however far the looper clock has run. The condition is
        // checked first, so a condition that already holds returns without idling.
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The short real sleep gives other threads time to post their results to the
                // looper before the next check.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before failing, so the caller can still see it.
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** The next intent that started an activity, or null. */
    public static Intent nextStartedActivity() {
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // reported only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next activity that the SDK starts and brings it up as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(long timeoutMillis) {
        // A one-element array lets the lambda keep the intent it found, because a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStartedActivity()) != null, timeoutMillis);
        try {
            // The intent must name its component explicitly. The class is loaded by that name and
            // built with the same intent, so it sees the same extras, and setup takes it through
            // create, start and resume.
            Class<T> type = (Class<T>) Class.forName(next[0].getComponent().getClassName());
            return Robolectric.buildActivity(type, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses the example game's button of that name. */
    public static void press(Activity game, String button) {
        for (View view : game.getWindow().getDecorView().getTouchables()) {
            // contentEquals compares the label as a CharSequence, so a styled label still matches;
            // the first touchable button that matches is clicked.
            if (view instanceof Button && button.contentEquals(((Button) view).getText())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + button);
    }

    /** The shown view of the activity with that resource id name (fragments may hide others). */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return (T) findShown(activity.getWindow().getDecorView(), id);
    }

    private static View findShown(View view, int id) {
        // A view that is invisible or gone hides its whole subtree, so a view with a hidden
        // ancestor is never returned, even if its own visibility is VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The search goes depth-first in child order, so the first shown match wins.
                View found = findShown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible text views under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty EditText reports its hint instead, so an unfilled form field still appears
            // in the output.
            if (text.length() == 0 && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            // Texts that are only whitespace are skipped and the others are trimmed; buttons are
            // TextViews too, so their labels are included.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
