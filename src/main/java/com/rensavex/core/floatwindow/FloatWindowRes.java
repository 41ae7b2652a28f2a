package com.rensavex.core.floatwindow;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

public class FloatWindowRes implements Parcelable {
    private byte[] resPart1;
    private byte[] resPart2;
    private byte[] resPart3;
    private byte[] resPart4;
    private byte[] resPart5;
    private byte[] resPart6;
    private byte[] resPart7;
    private byte[] resPart8;
    private byte[] resPart9;

    public FloatWindowRes(){

    }
    protected FloatWindowRes(Parcel in) {
        resPart1 = in.createByteArray();
        resPart2 = in.createByteArray();
        resPart3 = in.createByteArray();
        resPart4 = in.createByteArray();
        resPart5 = in.createByteArray();
        resPart6 = in.createByteArray();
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

    public byte[] getResPart1() {
        return resPart1;
    }

    public byte[] getResPart2() {
        return resPart2;
    }

    public byte[] getResPart3() {
        return resPart3;
    }

    public byte[] getResPart4() {
        return resPart4;
    }

    public byte[] getResPart5() {
        return resPart5;
    }

    public byte[] getResPart6() {
        return resPart6;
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
        dest.writeByteArray(resPart1);
        dest.writeByteArray(resPart2);
        dest.writeByteArray(resPart3);
        dest.writeByteArray(resPart4);
        dest.writeByteArray(resPart5);
        dest.writeByteArray(resPart6);
        dest.writeByteArray(resPart7);
        dest.writeByteArray(resPart8);
        dest.writeByteArray(resPart9);
    }

    public void setResPart1(byte[] resPart1) {
        this.resPart1 = resPart1;
    }

    public void setResPart2(byte[] resPart2) {
        this.resPart2 = resPart2;
    }

    public void setResPart3(byte[] resPart3) {
        this.resPart3 = resPart3;
    }

    public void setResPart4(byte[] resPart4) {
        this.resPart4 = resPart4;
    }

    public void setResPart5(byte[] resPart5) {
        this.resPart5 = resPart5;
    }

    public void setResPart6(byte[] resPart6) {
        this.resPart6 = resPart6;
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
