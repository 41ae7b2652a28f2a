/*
 * Carries the list of charge records as a single list reference, which is null until
 * setChargeRecords is called.
 */
package com.rensavex.core.bean;

import java.util.List;

public class PayConfig {
    private List<PayRecord> chargeRecords;//充值记录列表

    public List<PayRecord> getChargeRecords() {
        return chargeRecords;
    }

    public void setChargeRecords(List<PayRecord> chargeRecords) {
        this.chargeRecords = chargeRecords;
    }

    @Override
    public String toString() {
        return "PayRecordData{" +
                "chargeRecords=" + chargeRecords +
                '}';
    }
}
