package com.rensavex.core.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.rensavex.example.RobolectricHost;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Small steps the screen tests share: the shown dialog's buttons and the next screen started. */
final class Screens {

    private Screens() {
    }

    /** Clicks a button (by id name) of the dialog shown last, after the rapid-click window. */
    static void clickDialog(String buttonId) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        root.findViewById(root.getResources().getIdentifier(buttonId, "id", root.getContext().getPackageName()))
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the dialog shown last, by id name. */
    static String dialogText(String textId) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View view = root.findViewById(root.getResources().getIdentifier(textId, "id", root.getContext().getPackageName()));
        return ((android.widget.TextView) view).getText().toString();
    }

    /** Waits for the next started activity of that class, passing over others (e.g. loading screens). */
    static Intent nextIntent(Class<?> type, long timeoutMillis) {
        Intent[] found = new Intent[1];
        RobolectricHost.idleUntil(() -> {
            Intent next;
            while ((next = RobolectricHost.nextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }, timeoutMillis);
        return found[0];
    }
}
