/*
 * Shared base for the conversion screens: it runs a countdown on a resend button, builds the
 * custom alert, confirm, message and input dialogs, shows a drop-down tip popup, and switches
 * child fragments inside one container. A countdown starts by binding the button to a
 * ButtonHandler, disabling it, and running a CountdownTask on a new thread that is given that
 * handler; updateCountdownButton turns a remaining count into the button's text, clickability and
 * background. Backgrounds come from the drawable ids loaded in onCreate, so those ids are zero
 * until then. The tip popup lives in tipPopup and is closed from onTouch, onPause and onDestroy.
 */
package cn.mibetia.supersdk.fragment;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mibetia.supersdk.task.CountdownTask;
import cn.mibetia.supersdk.util.AnimUtil;
import cn.mibetia.supersdk.util.StringUtil;
import cn.mibetia.supersdk.view.SuperSdkDialog;

import com.bangcle.andJni.JniLib1526377878;

public abstract class BaseConvertFragment extends BaseFragment implements OnTouchListener {
	
	/**
	 * Passed as the third argument to every CountdownTask this fragment creates.
	 */
	protected static final int REQUEST_CODE = 0x90;
	public static final String KEY_OPENID = "key_openid";
	/**
	 * MODE_ALT makes getBackgroundRes return 0 whatever the focus; any other mode value takes the
	 * normal enabled/disabled pair.
	 */
	protected static final int MODE_ALT = 1;
	protected static final int MODE_NORMAL = 0;

	/**
	 * Holds at most one tip: showPopupTip dismisses the previous one first, and dismissPopup nulls
	 * the field after closing it.
	 */
	protected PopupWindow tipPopup;
	
	protected CountdownTask countdownTask;
	/**
	 * Thread running countdownTask; onDestroy and interruptCountdown interrupt it, and
	 * doStopCountdown checks that it is alive before touching the task.
	 */
	protected Thread countdownThread;
	protected String openId;
	protected Handler mHandler;
	/**
	 * Drawable ids looked up by name in onCreate; the normal mode uses them for the enabled and
	 * disabled states.
	 */
	protected int enabledBgRes;
	protected int disabledBgRes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any background is applied, because getBackgroundRes reads the two ids it
		// fills.
		initResources(savedInstanceState);
	}

	/**
	 * The countdown methods cast their handler to ButtonHandler, so handlers passed to them should
	 * come from here or from createHandlerWithCode.
	 */
	protected Handler createHandler() {
		return new ButtonHandler();
	}

	/**
	 * 倒计时消息处理，具体逻辑由本地方法实现
	 */
	class ButtonHandler extends Handler {

		private Button button;
		private int count = 0;

		public ButtonHandler() {
		}

		/**
		 * createHandlerWithCode passes its code here as the initial count.
		 */
		public ButtonHandler(int count) {
			this.count = count;
		}

		public void bindButton(Button btn) {
			JniLib1526377878.cV(new Object[]{this, btn, 851});
		}

		public Button getButton() {
			return (Button) JniLib1526377878.cL(new Object[]{this, 852});
		}

		@Override
		public void handleMessage(Message msg) {
			JniLib1526377878.cV(new Object[]{this, msg, 853});
		}

	}

	/**
	 * Private entry to updateCountdownButton; the mode picks which background set is used.
	 */
	private void refreshCountdown(Button button, int leftSec, int mode) {
		updateCountdownButton(button, leftSec, mode);
	}

	/**
	 * Example: MODE_NORMAL with hasFocus true gives enabledBgRes and with false gives
	 * disabledBgRes; MODE_ALT gives 0, which setBackgroundResource treats as removing the
	 * background.
	 */
	private int getBackgroundRes(int mode, boolean hasFocus) {
		switch (mode) {
		case MODE_ALT:
			return 0;
		default:
			return hasFocus ? enabledBgRes : disabledBgRes;
		}
	}

	private void initResources(Bundle ins) {
		enabledBgRes = getStyleRes("ewan_supersdk_selector_convert_yellow_btn");
		disabledBgRes = getStyleRes("ewan_supersdk_shape_convert_btn_forbidden");
	}

	/**
	 * Closing the tip and ending the countdown here keep the popup window and the countdown
	 * thread from outliving the fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissPopup();
		if (countdownThread != null) {
			countdownThread.interrupt();
		}
	}

	protected void startCountdown(Handler mHandler, final Button button) {
		doStartCountdown(mHandler, button, 0);
	}

	protected void startCountdownAt(Handler mHandler, final Button button, int mode) {
		doStartCountdown(mHandler, button, mode);
	}

	/**
	 * A null handler or button returns without starting anything. The button is bound before the
	 * thread starts, so the handler already holds it when the task begins. Disabling is posted to
	 * the UI thread and skipped when the activity is finishing, but the task is still started.
	 */
	private void doStartCountdown(final Handler mHandler, final Button button, final int mode) {
		if (mHandler == null || button == null) {
			return;
		}
		// Throws ClassCastException for any Handler that is not a ButtonHandler.
		final ButtonHandler mButtonHandler = (ButtonHandler) mHandler;
		mButtonHandler.bindButton(button);
		if (!getActivity().isFinishing()) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					button.setClickable(false);
					applyButtonBackgroundAt(button, false, mode);
				}
			});
		}
		// The task is built with the handler, the value 60 and REQUEST_CODE, and runs on its own
		// thread.
		countdownTask = new CountdownTask(mHandler, 60, REQUEST_CODE);
		countdownThread = new Thread(countdownTask);
		countdownThread.start();
	}

	protected void stopCountdown(Handler mHandler, final Button button) {
		doStopCountdown(mHandler, button, 0);
	}

	protected void stopCountdownAt(Handler mHandler, final Button button, int mode) {
		doStopCountdown(mHandler, button, mode);
	}

	/**
	 * Example: leftSec 42 gives the text "42秒", the disabled background and no clicks; leftSec 0
	 * or below gives "重新发送", the enabled background and a clickable button. A null button is
	 * ignored.
	 */
	private void updateCountdownButton(Button button, int leftSec, int mode) {
		if (button == null) {
			return;
		}
		if (leftSec > 0) {
			applyButtonBackgroundAt(button, false, mode);
			button.setClickable(false);
			button.setText(String.format("%d秒", leftSec));
		} else {
			applyButtonBackgroundAt(button, true, mode);
			button.setClickable(true);
			button.setText("重新发送");
		}
	}

	protected void applyButtonBackground(Button button, boolean hasFocus) {
		setButtonBackground(button, hasFocus, 0);
	}

	private void setButtonBackground(Button button, boolean hasFocus, int mode) {
		if (button == null) {
			return;
		}
		button.setBackgroundResource(getBackgroundRes(mode, hasFocus));
	}

	protected void applyButtonBackgroundAt(Button button, boolean hasFocus, int mode) {
		setButtonBackground(button, hasFocus, mode);
	}

	/**
	 * Does not end the thread: while a countdown is alive it rebinds the button, keeps it disabled
	 * and passes this handler to the running task through setHandler, so a new handler and button
	 * can be attached to a countdown already in progress. With no live thread, only the binding
	 * happens.
	 */
	private void doStopCountdown(Handler mHandler, final Button button, final int mode) {
		if (mHandler == null || button == null) {
			return;
		}
		final ButtonHandler mButtonHandler = (ButtonHandler) mHandler;
		mButtonHandler.bindButton(button);
		if (countdownThread != null && countdownThread.isAlive()) {
			if (!getActivity().isFinishing()) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						button.setClickable(false);
						applyButtonBackgroundAt(button, false, mode);
					}
				});
			}
			countdownTask.setHandler(mHandler);
		}
	}

	protected Handler createHandlerWithCode(int code) {
		return new ButtonHandler(code);
	}

	/**
	 * Both use the hide/show path of replaceFragment (visible false) in the container named
	 * ewan_supersdk_transform_main_fl; here backTag decides the back stack, while pushFragment
	 * always adds to it.
	 */
	protected void switchFragment(BaseFragment convertFragment, boolean backTag) {
		this.replaceFragment(getLayoutRes("ewan_supersdk_transform_main_fl"), convertFragment, false, backTag);
	}

	protected void pushFragment(BaseFragment convertFragment) {
		this.replaceFragment(getLayoutRes("ewan_supersdk_transform_main_fl"), convertFragment, false, true);
	}

	/**
	 * Posted to the UI thread so it can be called from worker threads.
	 */
	protected void showExitDialog() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new SuperSdkDialog(getActivity(), "  提  示  ", "退出游戏！", "确 定", new OnClickListener() {

					@Override
					public void onClick(View v) {
						JniLib1526377878.cV(new Object[]{this, v, 850});
					}
				}).show();
			}
		});

	}

	/**
	 * The right button gets okBtn/okListener and the left gets okBtn2/okListener2; a button whose
	 * text or listener is null is hidden with GONE. An empty or null title keeps the layout's own
	 * title text. Nothing is shown when the activity is finishing.
	 */
	protected void showDialog(boolean cancelable, int icon, String title, final String message, String okBtn, final DialogInterface.OnClickListener okListener, String okBtn2, final DialogInterface.OnClickListener okListener2) {
		if (getActivity().isFinishing()) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setCancelable(cancelable);
				final Dialog convertDialog = builder.create();
				View view = inflateLayout("ewan_supersdk_layout_convert_dialog_normal", null);
				TextView dialogTitle = (TextView) findViewByName(view, "ewan_supersdk_convert_dialog_title");
				if (!StringUtil.isEmpty(title)) {
					dialogTitle.setText(title);
				}
				TextView dialogMsg = (TextView) findViewByName(view, "ewan_supersdk_convert_dialog_msg");
				dialogMsg.setText(message);
				dialogMsg.setMovementMethod(new ScrollingMovementMethod());
				TextView dialogRightBtn = (TextView) findViewByName(view, "ewan_supersdk_convert_dialog_right_btn");
				if (okListener != null && okBtn != null) {
					dialogRightBtn.setText(okBtn);
					dialogRightBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							JniLib1526377878.cV(new Object[]{this, v, 843});
						}
					});
				} else {
					setViewHidden(dialogRightBtn, true);
				}
				TextView dialogLeftBtn = (TextView) findViewByName(view, "ewan_supersdk_convert_dialog_left_btn");
				if (okListener2 != null && okBtn2 != null) {
					dialogLeftBtn.setText(okBtn2);
					dialogLeftBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							JniLib1526377878.cV(new Object[]{this, v, 844});
						}
					});
				} else {
					setViewHidden(dialogLeftBtn, true);
				}
				// AlertDialog installs its own layout when first shown, so the custom view is set
				// after show() to replace it.
				convertDialog.show();
				convertDialog.getWindow().setContentView(view);
			}
		});
	}

	protected void showConfirmDialog(String title, final String message, String okBtn, final DialogInterface.OnClickListener okListener, String okBtn2, final DialogInterface.OnClickListener okListener2) {
		// okBtn2 显示在右侧按钮，okBtn 显示在左侧按钮
		showDialog(false, 0, title, message, okBtn2, okListener2, okBtn, okListener);
	}

	protected void showMessageDialog(final String message) {
		// Single-button case: passing null for the second pair hides the left button.
		showDialog(false, 0, null, message, "确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				JniLib1526377878.cV(new Object[]{this, dialog, which, 845});
			}
		}, null, null);
	}

	protected void showOkDialog(String msg, DialogInterface.OnClickListener okListener) {
		showDialog(false, 0, null, msg, "确定", okListener, null, null);
	}

	/**
	 * Non-cancelable dialog with a text field, a clear icon and two buttons; it is skipped when
	 * the activity is finishing.
	 */
	protected void showInputDialog(final String defValue, final InputCallback mInputCallback) {
		if (getActivity().isFinishing()) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Builder convertBuilder = new Builder(getActivity());
				convertBuilder.setCancelable(false);
				final Dialog convertDialog = convertBuilder.create();
				View view = inflateLayout("ewan_supersdk_layout_convert_dialog_input", null);
				EditText dialogInput = (EditText) findViewByName(view, "ewan_supersdk_convert_dialog_input_et");
				dialogInput.setText(StringUtil.nullToEmpty(defValue));
				Editable etext = dialogInput.getText();
				// Puts the cursor after the default text; for "abc" the selection lands at 3.
				Selection.setSelection(etext, etext.length());
				ImageView dialogClear = (ImageView) findViewByName(view, "ewan_supersdk_convert_dialog_input_delete_btn");
				dialogClear.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						JniLib1526377878.cV(new Object[]{this, v, 846});
					}
				});
				TextView dialogRightBtn = (TextView) findViewByName(view, "ewan_supersdk_convert_dialog_input_right_btn");
				dialogRightBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						JniLib1526377878.cV(new Object[]{this, v, 847});
					}
				});
				TextView dialogLeftBtn = (TextView) findViewByName(view, "ewan_supersdk_convert_dialog_input_left_btn");
				dialogLeftBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						JniLib1526377878.cV(new Object[]{this, v, 848});
					}
				});
				convertDialog.show();
				convertDialog.getWindow().setContentView(view);
				// AlertDialog can set these flags when its own content has no text field, which
				// keeps the soft keyboard away from the EditText; clearing them and requesting a
				// visible input state opens the keyboard together with the dialog.
				convertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				convertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			}
		});
	}

	/**
	 * A null anchor does nothing. Any earlier tip is dismissed first, so tipPopup only ever holds
	 * the one on screen.
	 */
	protected void showPopupTip(View anchor, String tip) {
		if (anchor == null) {
			return;
		}
		dismissPopup();
		LinearLayout contentView = (LinearLayout) inflateLayout("ewan_supersdk_layout_popup_window_convert_alert", null);
		TextView tv = (TextView) findViewByName(contentView, "ewan_supersdk_popup_window_tip_tv");
		tv.setText(tip);
		tipPopup = new PopupWindow(anchor);
		tipPopup.setWidth(LayoutParams.WRAP_CONTENT);
		tipPopup.setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background, together with setOutsideTouchable, lets an outside touch dismiss
		// the popup; being non-focusable leaves key and input focus with the screen underneath.
		tipPopup.setBackgroundDrawable(new BitmapDrawable());
		tipPopup.setContentView(contentView);
		tipPopup.setFocusable(false);
		tipPopup.setOutsideTouchable(true);
		tipPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		tipPopup.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return JniLib1526377878.cZ(new Object[]{this, v, event, 849});
			}
		});
		// Shown just below the anchor with no offset, and the anchor then plays a shake animation.
		tipPopup.showAsDropDown(anchor, 0, 0);
		anchor.startAnimation(AnimUtil.shake(5));
	}

	/**
	 * Only interrupts the thread; the button keeps whatever state it has.
	 */
	protected void interruptCountdown() {
		if (countdownThread != null && countdownThread.isAlive()) {
			countdownThread.interrupt();
		}
	}

	protected void dismissPopup() {
		if (tipPopup != null) {
			tipPopup.dismiss();
			tipPopup = null;
		}
	}

	/**
	 * Receives the text entered in the input dialog.
	 */
	protected static interface InputCallback {
		public void onInput(String input);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		dismissPopup();
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		dismissPopup();
	}
}
