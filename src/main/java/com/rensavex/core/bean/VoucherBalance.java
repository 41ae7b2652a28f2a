/*
 * Pairs a voucher balance kept as a string with a voucher count kept as an int; the two are set
 * separately, and nothing here checks that they agree.
 */
package com.rensavex.core.bean;

public class VoucherBalance {

    private String voucherBalance;
    private int voucherCount;

    public void setVoucherCount(int voucherCount) {
        this.voucherCount = voucherCount;
    }

    public void setVoucherBalance(String voucherBalance) {
        this.voucherBalance = voucherBalance;
    }

    public String getVoucherBalance() {
        return voucherBalance;
    }

    public int getVoucherCount() {
        return voucherCount;
    }

    @Override
    public String toString() {
        // Quotes the balance but not the count.
        return "VoucherBalanceData{" +
                "voucherBalance='" + voucherBalance + '\'' +
                ", voucherCount=" + voucherCount +
                '}';
    }
}
