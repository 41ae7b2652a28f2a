/*
 * Carries a small state snapshot as a Parcelable: whether main clicks are intercepted, whether
 * mark mode is on, and which item ids are marked. Setters fill it in. The parcel stores the two
 * booleans as single bytes and the id list as a serialized ArrayList, and the receiver reads the
 * values back through the getters.
 */
package com.rensavex.core.floatwindow;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

import java.util.ArrayList;
import java.util.List;

public class FloatWindowStatus implements Parcelable {
    private boolean interceptMainClick;
    private boolean mark;
    /**
     * Declared as ArrayList rather than List because writeSerializable takes a Serializable, and
     * ArrayList is one.
     */
    private ArrayList<Integer> markedItemIds;
    public FloatWindowStatus() {

    }
    protected FloatWindowStatus(Parcel in) {
        // Each boolean travels as one byte: 1 for true, 0 for false, matching writeToParcel. Any
        // nonzero byte reads back as true.
        interceptMainClick = in.readByte() != 0;
        mark = in.readByte() != 0;
        // readSerializable returns Object, so this unchecked cast depends on the writer always
        // storing an ArrayList of Integer. A null list comes back as null.
        markedItemIds = (ArrayList<Integer>) in.readSerializable();
    }

    public static final Creator<FloatWindowStatus> CREATOR = new Creator<FloatWindowStatus>() {
        @Override
        public FloatWindowStatus createFromParcel(Parcel in) {
            return new FloatWindowStatus(in);
        }

        @Override
        public FloatWindowStatus[] newArray(int size) {
            return new FloatWindowStatus[size];
        }
    };

    public void setInterceptMainClick(boolean interceptMainClick) {
        this.interceptMainClick = interceptMainClick;
    }

    public void setMark(boolean mark) {
        this.mark = mark;
    }

    public void setMarkedItemIds(ArrayList<Integer> markedItemIds) {
        this.markedItemIds = markedItemIds;
    }

    public boolean isInterceptMainClick() {
        return interceptMainClick;
    }

    public boolean isMark() {
        return mark;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller alter this status.
     * The result is null if the list was never set.
     */
    public List<Integer> getMarkedItemIds() {
        return markedItemIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "FloatWindowStatus{" +
                "interceptMainClick=" + interceptMainClick +
                ", mark=" + mark +
                ", markedItemIds=" + markedItemIds +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (interceptMainClick ? 1 : 0));
        dest.writeByte((byte) (mark ? 1 : 0));
        dest.writeSerializable(markedItemIds);
    }
}
