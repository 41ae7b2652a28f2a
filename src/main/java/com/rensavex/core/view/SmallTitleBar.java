/*
 * A configurable title bar with a left icon and text, a centre text, and a right icon and text.
 * Its child views exist only after attach inflates the layout named by getLayoutResName, so before
 * that every setter does nothing and every getter returns null. Setters return this for chaining
 * and keep some slots exclusive: the right icon and right text replace each other, and setting
 * left text hides the centre text. Clicks on either left view go to onLeftClick and on either
 * right view to onRightClick; they are dropped while no listener is set.
 */
package com.rensavex.core.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensavex.common.util.ResourceUtil;

public class SmallTitleBar extends LinearLayout implements OnClickListener {

    /**
     * Used only to resolve drawable names in setLeftIcon and setRightIcon; it is null until
     * attach.
     */
    private Activity activity;
    private ImageView leftIv;
    private TextView leftTv;
    private TextView centerTv;
    private ImageView rightIv;
    private TextView rightTv;

    public interface SmallTitleBarListener {
        public void onLeftClick();

        public void onRightClick();
    }

    private SmallTitleBarListener listener;

    /**
     * Every id looked up here must exist in the layout, because click listeners are set on the
     * results without null checks; the inflated layout is added filling this bar.
     */
    private void initViews() {
        View view = ResourceUtil.inflateLayout(getContext(), getLayoutResName(), null);
        leftIv = ResourceUtil.findView(view, "my_title_bar_left_iv");
        leftIv.setOnClickListener(this);
        leftTv = ResourceUtil.findView(view, "my_title_bar_left_tv");
        leftTv.setOnClickListener(this);
        rightIv = ResourceUtil.findView(view, "my_title_bar_right_iv");
        rightIv.setOnClickListener(this);
        rightTv = ResourceUtil.findView(view, "my_title_bar_right_tv");
        rightTv.setOnClickListener(this);
        centerTv = ResourceUtil.findView(view, "my_title_bar_center_tv");
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Subclasses can override this to supply another layout, which must contain the same five view
     * ids.
     */
    protected String getLayoutResName() {
        return "my_small_title_bar";
    }

    /**
     * Hides or shows both left views together, unlike setLeftIvVisible and setLeftTvVisible, which
     * each change only one.
     */
    public SmallTitleBar setLeftVisible(boolean visible) {
        if (leftIv != null) {
            leftIv.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (leftTv != null) {
            leftTv.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public SmallTitleBar setLeftIvVisible(boolean visible) {
        if (leftIv != null) {
            leftIv.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public SmallTitleBar setLeftTvVisible(boolean visible) {
        if (leftTv != null) {
            leftTv.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * 设置中间文本可见性
     */
    public SmallTitleBar setCenterTvVisible(boolean centerTvVisible) {
        if (centerTv != null) {
            centerTv.setVisibility(centerTvVisible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * Makes the right icon and right text mutually exclusive: true shows the icon and hides the
     * text, false does the reverse. The text is changed only when the icon exists.
     */
    public SmallTitleBar showRightIv(boolean show) {
        if (rightIv != null) {
            rightIv.setVisibility(show ? View.VISIBLE : View.GONE);
            if (rightTv != null) {
                rightTv.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        }
        return this;
    }

    /**
     * Mirror of showRightIv keyed on the text, so showRightTv(false) shows the icon.
     */
    public SmallTitleBar showRightTv(boolean show) {
        if (rightTv != null) {
            rightTv.setVisibility(show ? View.VISIBLE : View.GONE);
            if (rightIv != null) {
                rightIv.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        }
        return this;
    }

    /**
     * Must be called before any setter has an effect. It stores the activity used for icon lookup
     * and the listener, then inflates the views.
     */
    public void attach(Activity activity, SmallTitleBarListener listener) {
        this.activity = activity;
        this.listener = listener;
        initViews();
    }

    public SmallTitleBar setLeftIcon(String iconResName) {
        if (leftIv != null) {
            leftIv.setImageResource(ResourceUtil.getDrawableId(activity, iconResName));
            leftIv.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Showing left text also hides the centre text; a later setCenterText shows it again.
     */
    public SmallTitleBar setLeftText(String text) {
        if (leftTv != null) {
            leftTv.setText(text);
            leftTv.setVisibility(View.VISIBLE);
            if (centerTv != null) {
                centerTv.setVisibility(View.GONE);
            }
        }
        return this;
    }

    public SmallTitleBar setCenterText(String text) {
        if (centerTv != null) {
            centerTv.setText(text);
            centerTv.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public SmallTitleBar setRightIcon(String iconResName) {
        if (rightIv != null) {
            rightIv.setImageResource(ResourceUtil.getDrawableId(activity, iconResName));
            rightIv.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Like showRightTv(true) plus a text update: the text appears and the icon is hidden.
     */
    public SmallTitleBar setRightText(String text) {
        if (rightTv != null) {
            rightTv.setText(text);
            rightTv.setVisibility(View.VISIBLE);
            if (rightIv != null) {
                rightIv.setVisibility(View.GONE);
            }
        }
        return this;
    }

    /**
     * 隐藏右侧控件，包括图片和文字
     */
    public SmallTitleBar hideRightViews() {
        if (rightTv != null) {
            rightTv.setVisibility(View.GONE);
        }
        if (rightIv != null) {
            rightIv.setVisibility(View.GONE);
        }
        return this;
    }

    public SmallTitleBar(Context context) {
        this(context, null);
    }

    public SmallTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageView getLeftIv() {
        return leftIv;
    }

    public TextView getLeftTv() {
        return leftTv;
    }

    public TextView getCenterTv() {
        return centerTv;
    }

    public ImageView getRightIv() {
        return rightIv;
    }

    public TextView getRightTv() {
        return rightTv;
    }

    /**
     * Matches the clicked view by equality against the stored children; with no listener set,
     * clicks are ignored.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (v.equals(leftIv) || v.equals(leftTv)) {
                listener.onLeftClick();
            } else if (v.equals(rightIv) || v.equals(rightTv)) {
                listener.onRightClick();
            }
        }
    }
}
