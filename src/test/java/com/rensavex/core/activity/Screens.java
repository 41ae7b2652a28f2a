/*
 * Helpers the screen tests share for the dialog shown last, finding its views by id name through
 * the resources of the dialog's package; clickDialog waits a second before clicking and drains the
 * main looper after it.
 */
package com.rensavex.core.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.rensavex.example.SdkTestSupport;

import org.robolectric.shadows.ShadowDialog;

/** Small steps the screen tests share: the shown dialog's buttons and texts. */
final class Screens {

    private Screens() {
    }

    /** Clicks a button (by id name) of the dialog shown last, after the rapid-click window. */
    static void clickDialog(String buttonId) {
        SdkTestSupport.idleASecond();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        root.findViewById(root.getResources().getIdentifier(buttonId, "id", root.getContext().getPackageName()))
                .performClick();
        // Runs what the click posted to the main looper before the caller checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the dialog shown last, by id name. */
    static String dialogText(String textId) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View view = root.findViewById(root.getResources().getIdentifier(textId, "id", root.getContext().getPackageName()));
        return ((android.widget.TextView) view).getText().toString();
    }
}
