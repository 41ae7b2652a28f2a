/*
 * Holds one floating menu entry copied from a FloatItemSrc, decoding the icon bytes once at
 * construction so FloatMenu can reuse the Drawable each time it rebuilds.
 */
package com.rensavex.host.floatview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.rensavex.common.util.ImageUtil;
import com.rensavex.core.floatwindow.FloatItemSrc;

/**
 * 悬浮菜单中的一项：编号、名称、图标与红点标记。
 */
public class FloatMenuItem {

    private int itemId;
    private String name;
    private int textSize;
    private int textColor;
    private Drawable icon;
    /**
     * Not taken from the source. It starts false until setMarked is called, and FloatMenu reads it
     * when it builds the item view.
     */
    private boolean marked;

    public FloatMenuItem(Context context, FloatItemSrc src) {
        this.itemId = src.getItemId();
        this.name = src.getName();
        this.textSize = src.getTextSize();
        this.textColor = src.getTextColor();
        byte[] data = src.getData();
        // Without icon bytes the icon stays null, and undecodable bytes make decodeByteArray
        // return null.
        if (data != null) {
            this.icon = ImageUtil.toDrawable(context, BitmapFactory.decodeByteArray(data, 0, data.length), false);
        }
    }

    public int getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    /**
     * 小于等于 0 时使用默认字号
     */
    public int getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }
}
