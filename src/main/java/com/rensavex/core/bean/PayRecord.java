/*
 * Carries one order history entry of four strings and moves it between Android components as a
 * Parcelable. writeToParcel writes status, amount, orderNum and date, and the protected
 * constructor reads them back in that same order when CREATOR rebuilds the object.
 */
package com.rensavex.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能：用户的订单历史记录
 */
public class PayRecord implements Parcelable {

    private String status;
    private String amount;
    private String orderNum;
    private String date;

    public PayRecord() {

    }

    /**
     * Reads must match the order in writeToParcel exactly; because all four fields are strings,
     * swapping two reads would silently put, say, the amount into status.
     */
    protected PayRecord(Parcel in) {
        status = in.readString();
        amount = in.readString();
        orderNum = in.readString();
        date = in.readString();
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the record holds only strings and no file descriptors.
        return 0;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "PayRecord{" +
                "status='" + status + '\'' +
                ", amount='" + amount + '\'' +
                ", orderNum='" + orderNum + '\'' +
                ", date='" + date + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(amount);
        dest.writeString(orderNum);
        dest.writeString(date);
    }

    /**
     * CREATOR is the static field Android looks up to rebuild a PayRecord from a Parcel; newArray
     * only allocates an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<PayRecord>     CREATOR = new Parcelable.Creator<PayRecord>() {

        @Override
        public PayRecord createFromParcel(Parcel source) {
            return new PayRecord(source);
        }

        @Override
        public PayRecord[] newArray(int size) {
            return new PayRecord[size];
        }
    };

}
