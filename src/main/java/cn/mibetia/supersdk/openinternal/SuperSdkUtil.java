/*
 * Keeps at most one blocking loading dialog: showLoading closes any earlier one before it shows a
 * new spinner, and hideLoading closes the current one and forgets it. Calling hideLoading when no
 * dialog is open does nothing.
 */
package cn.mibetia.supersdk.openinternal;

import android.app.Activity;
import android.app.ProgressDialog;

public class SuperSdkUtil {

	/**
	 * The one loading dialog showing, so hideLoading needs no argument.
	 */
	private static ProgressDialog loading;

	/**
	 * Shows a spinning, non-cancelable loading dialog over the activity; an earlier one is closed
	 * first.
	 */
	public static void showLoading(Activity activity) {
		hideLoading();
		loading = ProgressDialog.show(activity, null, null, true, false);
	}

	public static void hideLoading() {
		if (loading != null) {
			loading.dismiss();
			loading = null;
		}
	}
}
