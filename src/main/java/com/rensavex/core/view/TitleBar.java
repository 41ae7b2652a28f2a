/*
 * A title bar with a left icon, a left text and a right icon, built the same way as SmallTitleBar.
 * attach stores the activity and listener and inflates the layout; until then the view fields are
 * null, so setters do nothing and getters return null. Setters return this for chaining. The left
 * icon and left text both report onLeftClick and the right icon reports onRightClick, but only
 * when a listener is set. Unlike SmallTitleBar, it has no centre text and no right text.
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
import com.rensavex.common.util.StringUtil;

/**
 * 标题栏
 */
public class TitleBar extends LinearLayout implements OnClickListener {

    public interface TitleBarListener {
        public void onLeftClick();

        public void onRightClick();
    }

    private Activity activity;
    private ImageView leftIv;
    private TextView leftTv;
    private ImageView rightIv;
    private TitleBarListener listener;

    /**
     * Listeners are set directly on each looked-up view, so the layout must contain all three ids.
     */
    private void initViews() {
        View view = ResourceUtil.inflateLayout(getContext(), getLayoutResName(), null);
        leftIv = ResourceUtil.findView(view, "my_title_bar_left_iv");
        leftIv.setOnClickListener(this);
        leftTv = ResourceUtil.findView(view, "my_title_bar_left_tv");
        leftTv.setOnClickListener(this);
        rightIv = ResourceUtil.findView(view, "my_title_bar_right_iv");
        rightIv.setOnClickListener(this);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Subclasses may return another layout name, as long as that layout has the same three ids.
     */
    protected String getLayoutResName() {
        return "my_title_bar";
    }

    public TitleBar setLeftIvVisible(boolean visible) {
        if (leftIv != null) {
            leftIv.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public TitleBar setLeftTvVisible(boolean visible) {
        if (leftTv != null) {
            leftTv.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * Applies one visibility to both left views; the single-view setters above change only one
     * each.
     */
    public TitleBar setLeftVisible(boolean visible) {
        if (leftIv != null) {
            leftIv.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (leftTv != null) {
            leftTv.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public TitleBar setRightIvVisible(boolean visible) {
        if (rightIv != null) {
            rightIv.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * Call this before any setter. It supplies the activity that setLeftIcon and setRightIcon use
     * to resolve drawable names, and it creates the views the setters check for null.
     */
    public void attach(Activity activity, TitleBarListener listener) {
        this.activity = activity;
        this.listener = listener;
        initViews();
    }

    public TitleBar setLeftIcon(String iconResName) {
        if (leftIv != null) {
            leftIv.setImageResource(ResourceUtil.getDrawableId(activity, iconResName));
            leftIv.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * When StringUtil.isEmpty reports the text empty, the left text is hidden instead of updated,
     * so its previous text stays in place but is not shown.
     */
    public TitleBar setLeftText(String text) {
        if (leftTv != null) {
            if (!StringUtil.isEmpty(text)) {
                leftTv.setText(text);
                leftTv.setVisibility(View.VISIBLE);
            } else {
                leftTv.setVisibility(View.GONE);
            }
        }
        return this;
    }

    /**
     * Setting an icon always makes the right icon visible, even after setRightIvVisible(false).
     */
    public TitleBar setRightIcon(String iconResName) {
        if (rightIv != null) {
            rightIv.setImageResource(ResourceUtil.getDrawableId(activity, iconResName));
            rightIv.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageView getLeftIv() {
        return leftIv;
    }

    public TextView getLeftTv() {
        return leftTv;
    }

    public ImageView getRightIv() {
        return rightIv;
    }

    /**
     * Views are matched by equality with the stored children; nothing happens without a listener.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (v.equals(leftIv) || v.equals(leftTv)) {
                listener.onLeftClick();
            } else if (v.equals(rightIv)) {
                listener.onRightClick();
            }
        }
    }
}
