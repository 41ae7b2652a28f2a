/*
 * Holds the drawables the floating window can show: idle, left-edge and right-edge icons, each in
 * plain and marked form, plus rounded and extra variants. Each setter converts a Bitmap through
 * ImageUtil.toDrawable with the caller's Context and stores the result. Each getter returns that
 * field, or null until its setter has run.
 */
package com.rensavex.host.floatview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.rensavex.common.util.ImageUtil;

/**
 * 悬浮窗口图标。
 */
public class FloatIcons {

    // 默认悬浮图标（标记后的）
    private Drawable idleActiveIcon;
    // 默认悬浮图标
    private Drawable idleIcon;
    // 贴左时悬浮图标
    private Drawable leftIcon;
    // 贴右时悬浮图标
    private Drawable rightIcon;
    // 贴左时悬浮图标（标记后的）
    private Drawable leftActiveIcon;
    // 贴右时悬浮图标（标记后的）
    private Drawable rightActiveIcon;


    // 圆形图片（标记后的）
    private Drawable roundedActiveIcon;


    /** 圆形图片 */
    private Drawable roundedIcon;

    /**
     * Set through setExtraIcon with isRounded false, like the side icons.
     */
    private Drawable extraIcon;


    /**
     * Every setter converts through this method. Only the two rounded setters pass isRounded as
     * true, so only those fields get the rounded treatment from ImageUtil.
     */
    private Drawable toDrawable(Context context, Bitmap bitmap, boolean isRounded) {
        return ImageUtil.toDrawable(context, bitmap, isRounded);
    }

    /**
     * Calling a setter again replaces the stored drawable. FloatView reads these getters each time
     * it refreshes its icon, so a new image shows at the next refresh.
     */
    public void setIdleIcon(Context context, Bitmap bitmap) {
        this.idleIcon = toDrawable(context, bitmap, false);
    }

    public void setIdleActiveIcon(Context context, Bitmap bitmap) {
        this.idleActiveIcon = toDrawable(context, bitmap, false);
    }

    public void setLeftIcon(Context context, Bitmap bitmap) {
        this.leftIcon = toDrawable(context, bitmap, false);
    }

    public void setRightIcon(Context context, Bitmap bitmap) {
        this.rightIcon = toDrawable(context, bitmap, false);
    }

    public void setLeftActiveIcon(Context context, Bitmap bitmap) {
        this.leftActiveIcon = toDrawable(context, bitmap, false);
    }

    public Drawable getIdleIcon() {
        return idleIcon;
    }

    public Drawable getIdleActiveIcon() {
        return idleActiveIcon;
    }

    public Drawable getLeftIcon() {
        return leftIcon;
    }

    public Drawable getRightIcon() {
        return rightIcon;
    }

    public Drawable getLeftActiveIcon() {
        return leftActiveIcon;
    }

    public Drawable getRightActiveIcon() {
        return rightActiveIcon;
    }

    public Drawable getRoundedIcon() {
        return roundedIcon;
    }

    public Drawable getRoundedActiveIcon() {
        return roundedActiveIcon;
    }

    public Drawable getExtraIcon() {
        return extraIcon;
    }

    public void setRightActiveIcon(Context context, Bitmap bitmap) {
        this.rightActiveIcon = toDrawable(context, bitmap, false);
    }

    public void setRoundedIcon(Context context, Bitmap bitmap) {
        this.roundedIcon = toDrawable(context, bitmap, true);
    }

    public void setRoundedActiveIcon(Context context, Bitmap bitmap) {
        this.roundedActiveIcon = toDrawable(context, bitmap, true);
    }

    public void setExtraIcon(Context context, Bitmap bitmap) {
        this.extraIcon = toDrawable(context, bitmap, false);
    }
}
