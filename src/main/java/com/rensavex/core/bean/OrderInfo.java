/*
 * Holds one list of vouchers usable for a payment, replaced as a whole by its setter and null
 * until then.
 */
package com.rensavex.core.bean;

import java.util.List;

/**
 * 支付可用的代金券列表。
 */
public class OrderInfo {

    private List<Voucher> voucherList;

    public List<Voucher> getVoucherList() {
        return voucherList;
    }

    public void setVoucherList(List<Voucher> voucherList) {
        this.voucherList = voucherList;
    }

    @Override
    public String toString() {
        return "PayVoucherListData{" +
                "voucherList=" + voucherList +
                '}';
    }
}
