/*
 * Holds one voucher's state, type, id, title, bill, balance, tip text and expiry, and implements
 * Parcelable so it can travel in an Android Parcel. The parcel constructor and writeToParcel must
 * read and write the same fields in the same order. CREATOR is what the platform uses to rebuild
 * instances.
 */
package com.rensavex.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Voucher implements Parcelable {

    /**
     * Values for state: 0 unused, 1 used, 2 expired. A voucher built with the empty constructor
     * starts at 0, unused.
     */
    public static final int STATE_UNUSED = 0; // 未使用
    public static final int STATE_USED = 1; // 已使用
    public static final int STATE_EXPIRED = 2; // 过期

    private int state; // 代金券状态
    private int type; // 代金券类型
    private String voucherId; // 代金券id
    private String title; // 标题
    private String bill;
    private String balance; // 余额
    private String payInfoTip;
    private String expiration; // 过期时间

    /**
     * Leaves every field at its default, 0 or null, for callers that fill it through setters.
     */
    public Voucher() {

    }

    /**
     * Reads in exactly the order writeToParcel writes: two ints, then six strings from voucherId
     * through expiration. Reordering either side shifts every later value into the wrong field.
     */
    protected Voucher(Parcel in) {
        state = in.readInt();
        type = in.readInt();
        voucherId = in.readString();
        title = in.readString();
        bill = in.readString();
        balance = in.readString();
        payInfoTip = in.readString();
        expiration = in.readString();
    }

    public String getPayInfoTip() {
        return payInfoTip;
    }

    public void setBill(String bill) {
        this.bill = bill;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public void setPayInfoTip(String payInfoTip) {
        this.payInfoTip = payInfoTip;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    public String getVoucherId() {
        return voucherId;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public String getBill() {
        return bill;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getBalance() {
        return balance;
    }

    public int getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Voucher{" +
                "state=" + state +
                ", type=" + type +
                ", voucherId='" + voucherId + '\'' +
                ", title='" + title + '\'' +
                ", bill='" + bill + '\'' +
                ", balance='" + balance + '\'' +
                ", payInfoTip='" + payInfoTip + '\'' +
                ", expiration='" + expiration + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor, so a new field must go in at the
        // same position in both.
        dest.writeInt(state);
        dest.writeInt(type);
        dest.writeString(voucherId);
        dest.writeString(title);
        dest.writeString(bill);
        dest.writeString(balance);
        dest.writeString(payInfoTip);
        dest.writeString(expiration);
    }

    public static final Creator<Voucher> CREATOR = new Creator<Voucher>() {
        @Override
        public Voucher createFromParcel(Parcel in) {
            return new Voucher(in);
        }

        @Override
        public Voucher[] newArray(int size) {
            // Returns an array of the given size with null slots, for the platform to fill.
            return new Voucher[size];
        }
    };
}
