/*
 * Describes one payment request: pay type, method code, price, amount to pay, order number, tip
 * text, voucher id and server id. Two getters substitute "0" for an empty value, but they do it in
 * different ways.
 */
package com.rensavex.core.bean;

import com.rensavex.common.util.StringUtil;

public class PayRequest {

    private PayType payType; // 渠道类型
    private int method;

    /**
     * price and needPay are separate ints, both 0 by default; nothing here relates them, so
     * callers set each one explicitly.
     */
    private int price;
    private int needPay;
    private String orderNum;
    private String payInfoTip;
    private String voucherId;
    private String serverId;

    public void setPrice(int price) {
        this.price = price;
    }

    public void setNeedPay(int needPay) {
        this.needPay = needPay;
    }

    public PayType getPayType() {
        return payType;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Stores "0" into the field when StringUtil.isEmpty says it is empty, so the fallback sticks
     * and also shows in toString afterwards.
     */
    public String getServerId() {
        if (StringUtil.isEmpty(serverId)) {
            serverId = "0";
        }
        return serverId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getPayInfoTip() {
        return payInfoTip;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setPayType(PayType payType) {
        this.payType = payType;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setPayInfoTip(String payInfoTip) {
        this.payInfoTip = payInfoTip;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    public int getNeedPay() {
        return needPay;
    }

    /**
     * Returns "0" without changing the field, so toString still prints the stored null or empty
     * value while this getter gives "0".
     */
    public String getVoucherId() {
        if (StringUtil.isEmpty(voucherId)) {
            return "0";
        }
        return voucherId;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    @Override
    public String toString() {
        return "PayInfo{" +
                "payType=" + payType +
                ", method='" + method + '\'' +
                ", price='" + price + '\'' +
                ", needPay='" + needPay + '\'' +
                ", orderNum='" + orderNum + '\'' +
                ", payInfoTip='" + payInfoTip + '\'' +
                ", voucherId='" + voucherId + '\'' +
                ", serverId='" + serverId + '\'' +
                '}';
    }
}
