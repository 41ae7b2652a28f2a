/*
 * Wraps one balance value kept as a string rather than a number, so it is stored and returned
 * exactly as supplied.
 */
package com.rensavex.core.bean;

public class EcoinBalance {

    private String ecoinBalance;

    public void setEcoinBalance(String ecoinBalance) {
        this.ecoinBalance = ecoinBalance;
    }

    public String getEcoinBalance() {
        return ecoinBalance;
    }

    @Override
    public String toString() {
        return "EcoinBalanceData{" +
                "ecoinBalance='" + ecoinBalance + '\'' +
                '}';
    }
}
