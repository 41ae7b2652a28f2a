/*
 * A single static debounce shared across the whole app; synchronized, so concurrent callers see
 * one consistent lastClickTime.
 */
package com.rensavex.common.util;

import android.os.SystemClock;

/**
 * Drops repeated taps: a click within INTERVAL_MS of the last accepted one counts as rapid. The
 * time is shared by every screen.
 */
public class RapidClickGuard {

    private static final long INTERVAL_MS = 500L;
    /**
     * Starting at -INTERVAL_MS lets the first click pass, since now - (-500) is at least 500.
     */
    private static long lastClickTime = -INTERVAL_MS;

    /**
     * @return true when this click should be ignored; false accepts it and restarts the window
     */
    public static synchronized boolean isRapidClick() {
        long now = SystemClock.elapsedRealtime();
        // Accepted at 1000, a click at 1400 is dropped and one at 1500 passes; dropped clicks do
        // not move the window.
        if (now - lastClickTime < INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
