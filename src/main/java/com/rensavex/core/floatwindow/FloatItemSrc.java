/*
 * Holds one item's id, text size, text color, type, name and raw byte payload, and carries them
 * between components as an Android Parcelable. The public constructor sets every field once and
 * there are only getters, so an instance is not changed after it is built. The Parcel constructor
 * must read fields in the same order that writeToParcel writes them.
 */
package com.rensavex.core.floatwindow;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

public class FloatItemSrc implements Parcelable {
    private String name;
    private byte[] data;
    private int textColor;
    private int textSize;
    private int itemId;
    private int itemType;

    public int getItemType() {
        return itemType;
    }

    /**
     * Returns the stored array itself, so a caller that changes its bytes also changes this item.
     */
    public byte[] getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    public FloatItemSrc(int itemId, int textSize, int textColor, int itemType, String name, byte[] data) {
        this.itemId = itemId;
        this.textSize = textSize;
        this.textColor = textColor;
        this.itemType = itemType;
        this.name = name;
        this.data = data;
    }

    /**
     * Reads four ints, then the string, then the byte array, the same order writeToParcel uses.
     * Reordering either side shifts every later value into the wrong field.
     */
    protected FloatItemSrc(Parcel in) {
        itemId = in.readInt();
        textSize = in.readInt();
        textColor = in.readInt();
        itemType = in.readInt();
        name = in.readString();
        // createByteArray gives back null when null was written, so data may be null after a round
        // trip.
        data = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemId);
        dest.writeInt(textSize);
        dest.writeInt(textColor);
        dest.writeInt(itemType);
        dest.writeString(name);
        dest.writeByteArray(data);
    }

    public static final Creator<FloatItemSrc> CREATOR = new Creator<FloatItemSrc>() {
        @Override
        public FloatItemSrc createFromParcel(Parcel in) {
            return new FloatItemSrc(in);
        }

        @Override
        public FloatItemSrc[] newArray(int size) {
            return new FloatItemSrc[size];
        }
    };

    public int getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }
}
