/*
 * Shows an error message in a small popup below an anchor view and shakes the anchor to draw
 * attention to it. The constructor builds the popup from a named layout resource at once; show
 * places it and starts the shake, dismiss closes it, and touches outside the popup are handed to
 * the caller's OutsideTouchListener.
 */
package com.rensavex.core.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rensavex.common.util.DensityUtil;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.core.app.AnimationHelper;

public class ErrorAlertPopup {

    private PopupWindow popupWindow;
    private View anchorView;

    public ErrorAlertPopup(Context context, View anchorView, String message, final OutsideTouchListener listener) {
        this.anchorView = anchorView;

        buildPopup(context, anchorView, message, listener);
    }

    /**
     * Builds the popup without showing it. It is not focusable, so the anchor, such as an input
     * field, keeps focus and the soft keyboard.
     */
    private void buildPopup(Context context, final View anchorView, String message, final OutsideTouchListener listener) {
        LinearLayout contentView = ResourceUtil.inflateLayout(context, "my_input_error_alert", null);

        // 设置提示信息
        TextView contentTv = ResourceUtil.findView(contentView, "my_content_tv");
        contentTv.setText(message);

        popupWindow = new PopupWindow(anchorView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true hands outside touches to the listener instead of the popup's own
                // outside-touch handling, so the listener decides whether to dismiss.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    listener.onOutsideTouch();
                    return true;
                }
                return false;
            }
        });
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void show() {
        if (popupWindow == null || anchorView == null) {
            return;
        }

        // Offsets are 12dp right and 10dp up from the anchor's lower left corner.
        popupWindow.showAsDropDown(anchorView,
                DensityUtil.dpToPx(anchorView.getContext(), 12.0F),
                DensityUtil.dpToPx(anchorView.getContext(), -10.0F));

        anchorView.startAnimation(AnimationHelper.createShakeAnimation(5));
    }

    public interface OutsideTouchListener {
        void onOutsideTouch();
    }
}
