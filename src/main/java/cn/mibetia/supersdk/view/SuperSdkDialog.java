/*
 * Shows a title, a message and one labelled button in a dialog without a title bar, inflating the
 * layout and finding its parts by resource name through ResourceUtil.
 */
package cn.mibetia.supersdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.mibetia.supersdk.util.ResourceUtil;

/**
 * A message dialog with one button, built on the layout of the conversion screens' dialogs. Its
 * left button stays hidden.
 */
public class SuperSdkDialog extends Dialog {

	public SuperSdkDialog(Context context, String title, String message, String buttonText,
			View.OnClickListener listener) {
		super(context);
		// The window feature must be requested before setContentView, because Android refuses
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = ResourceUtil.inflate(context, "ewan_supersdk_layout_convert_dialog_normal", null);
		((TextView) ResourceUtil.findChildView(view, "ewan_supersdk_convert_dialog_title")).setText(title);
		((TextView) ResourceUtil.findChildView(view, "ewan_supersdk_convert_dialog_msg")).setText(message);
		TextView button = (TextView) ResourceUtil.findChildView(view, "ewan_supersdk_convert_dialog_right_btn");
		button.setText(buttonText);
		// A click only runs listener; the dialog stays open unless the listener dismisses it.
		button.setOnClickListener(listener);
		// GONE rather than INVISIBLE, so the hidden button takes no space in the row.
		ResourceUtil.findChildView(view, "ewan_supersdk_convert_dialog_left_btn").setVisibility(View.GONE);
		setContentView(view);
	}
}
