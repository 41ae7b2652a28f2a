/*
 * Carries two voucher lists, one for available and one for unavailable vouchers, each set and read
 * as a whole list reference; neither is created here, so both stay null until their setters run.
 */
package com.rensavex.core.bean;

import java.util.List;

/**
 * 可用与不可用的代金券列表。
 */
public class AccountInfo {

    private List<Voucher> availableList;
    private List<Voucher> unavailableList;

    public List<Voucher> getAvailableList() {
        return availableList;
    }

    public List<Voucher> getUnavailableList() {
        return unavailableList;
    }

    public void setAvailableList(List<Voucher> availableList) {
        this.availableList = availableList;
    }

    public void setUnavailableList(List<Voucher> unavailableList) {
        this.unavailableList = unavailableList;
    }

    @Override
    public String toString() {
        // The list contents come from each Voucher's own toString.
        return "VoucherListData{" +
                "availableList=" + availableList +
                ", unavailableList=" + unavailableList +
                '}';
    }
}
