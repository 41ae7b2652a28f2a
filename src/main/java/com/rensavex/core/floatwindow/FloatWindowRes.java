/*
 * Bundles nine independent byte arrays into one Parcelable so they can be sent together: normal
 * and marked variants for main, left and right, plus three further parts. A sender builds an empty
 * instance with the no-argument constructor and fills only the parts it has through the setters. A
 * receiver rebuilds the instance from the parcel and reads each part through its getter. Any part
 * that was never set stays null and is still written, so it arrives as null.
 */
package com.rensavex.core.floatwindow;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

public class FloatWindowRes implements Parcelable {
    private byte[] mainNormal;
    private byte[] mainMark;
    private byte[] leftNormal;
    private byte[] rightNormal;
    private byte[] leftMark;
    private byte[] rightMark;
    private byte[] resPart7;
    private byte[] resPart8;
    private byte[] resPart9;

    /**
     * Leaves every part null. Filling only some parts is allowed, because unset parts still
     * round-trip through the parcel as null.
     */
    public FloatWindowRes(){

    }
    /**
     * Each createByteArray call takes the next length-prefixed array, so this order must match
     * writeToParcel exactly. A swapped pair would quietly exchange the two parts' contents instead
     * of failing.
     */
    protected FloatWindowRes(Parcel in) {
        mainNormal = in.createByteArray();
        mainMark = in.createByteArray();
        leftNormal = in.createByteArray();
        rightNormal = in.createByteArray();
        leftMark = in.createByteArray();
        rightMark = in.createByteArray();
        resPart7 = in.createByteArray();
        resPart8 = in.createByteArray();
        resPart9 = in.createByteArray();
    }

    public static final Creator<FloatWindowRes> CREATOR = new Creator<FloatWindowRes>() {
        @Override
        public FloatWindowRes createFromParcel(Parcel in) {
            return new FloatWindowRes(in);
        }

        @Override
        public FloatWindowRes[] newArray(int size) {
            return new FloatWindowRes[size];
        }
    };

    /**
     * Getters hand back the stored arrays without copying them.
     */
    public byte[] getMainNormal() {
        return mainNormal;
    }

    public byte[] getMainMark() {
        return mainMark;
    }

    public byte[] getLeftNormal() {
        return leftNormal;
    }

    public byte[] getRightNormal() {
        return rightNormal;
    }

    public byte[] getLeftMark() {
        return leftMark;
    }

    public byte[] getRightMark() {
        return rightMark;
    }

    public byte[] getResPart7() {
        return resPart7;
    }

    public byte[] getResPart8() {
        return resPart8;
    }

    public byte[] getResPart9() {
        return resPart9;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is fixed. A new part must be appended here and read back at the same
        // position in the Parcel constructor.
        dest.writeByteArray(mainNormal);
        dest.writeByteArray(mainMark);
        dest.writeByteArray(leftNormal);
        dest.writeByteArray(rightNormal);
        dest.writeByteArray(leftMark);
        dest.writeByteArray(rightMark);
        dest.writeByteArray(resPart7);
        dest.writeByteArray(resPart8);
        dest.writeByteArray(resPart9);
    }

    public void setMainNormal(byte[] mainNormal) {
        this.mainNormal = mainNormal;
    }

    public void setMainMark(byte[] mainMark) {
        this.mainMark = mainMark;
    }

    public void setLeftNormal(byte[] leftNormal) {
        this.leftNormal = leftNormal;
    }

    public void setRightNormal(byte[] rightNormal) {
        this.rightNormal = rightNormal;
    }

    public void setLeftMark(byte[] leftMark) {
        this.leftMark = leftMark;
    }

    public void setRightMark(byte[] rightMark) {
        this.rightMark = rightMark;
    }

    public void setResPart7(byte[] resPart7) {
        this.resPart7 = resPart7;
    }

    public void setResPart8(byte[] resPart8) {
        this.resPart8 = resPart8;
    }

    public void setResPart9(byte[] resPart9) {
        this.resPart9 = resPart9;
    }
}
