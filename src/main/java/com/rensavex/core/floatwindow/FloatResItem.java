/*
 * Pairs an int type tag with any Parcelable payload and parcels both together. A receiver can
 * check resType to decide how to treat data. The Parcel constructor reads the tag first, matching
 * the write order.
 */
package com.rensavex.core.floatwindow;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

public class FloatResItem implements Parcelable {
    public int resType;
    public Parcelable data;

    public FloatResItem(int resType, Parcelable data) {
        this.resType = resType;
        this.data = data;
    }

    protected FloatResItem(Parcel in) {
        resType = in.readInt();
        // writeParcelable records the payload's class name, so reading needs a class loader that
        // can resolve it. This class's own loader is used, which can resolve payload types in the
        // same package, such as FloatMainResBytes or FloatItemSrc.
        data = in.readParcelable(FloatResItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "FloatResItem{" +
                "resType=" + resType +
                ", data=" + data +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resType);
        // flags are passed on so the nested payload is written with the same write context.
        dest.writeParcelable(data,flags);
    }

    public static final Creator<FloatResItem> CREATOR = new Creator<FloatResItem>() {
        @Override
        public FloatResItem createFromParcel(Parcel in) {
            return new FloatResItem(in);
        }

        @Override
        public FloatResItem[] newArray(int size) {
            return new FloatResItem[size];
        }
    };
}
