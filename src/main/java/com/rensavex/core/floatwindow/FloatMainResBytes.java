/*
 * Wraps a single byte array as a Parcelable, so raw bytes can travel anywhere a Parcelable is
 * accepted, such as the data field of FloatResItem.
 */
package com.rensavex.core.floatwindow;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

public class FloatMainResBytes implements Parcelable {
    /**
     * Public and mutable. The array is written as it stands, and a null array comes back as null
     * after parcelling.
     */
    public byte[] data;

    protected FloatMainResBytes(Parcel in) {
        data = in.createByteArray();
    }

    public FloatMainResBytes(byte[] data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
    }

    public static final Creator<FloatMainResBytes> CREATOR = new Creator<FloatMainResBytes>() {
        @Override
        public FloatMainResBytes createFromParcel(Parcel in) {
            return new FloatMainResBytes(in);
        }

        @Override
        public FloatMainResBytes[] newArray(int size) {
            return new FloatMainResBytes[size];
        }
    };
}
