/*
 * Describes one payment method: a partner code, a method id, a display name and a float rate, kept
 * Serializable so it can travel inside PayListData. The nested PartnerKind and TypeCode classes
 * hold int constants for the partner and typeId values, and isSpecialType picks out one partner
 * value.
 */
package com.rensavex.core.bean;

import java.io.Serializable;

/**
 * 功能：支付方式的实体
 */
public class PayType implements Serializable {

    private static final long serialVersionUID = 1L;
    private int partner;// 渠道
    private int typeId;// 支付方式的ID
    private String name;
    private float rate;

    /**
     * Returns true only when partner equals 22, which is not among the PartnerKind constants;
     * passing null throws NullPointerException at getPartner.
     */
    public static boolean isSpecialType(PayType type) {
        if (type.getPartner() == 22) {
            return true;
        } else {
            return false;
        }
    }

    public void setPartner(int partner) {
        this.partner = partner;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public float getRate() {
        return rate;
    }

    public int getPartner() {
        return partner;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "PayType{" +
                "partner=" + partner +
                ", typeId=" + typeId +
                ", name='" + name + '\'' +
                ", rate=" + rate +
                '}';
    }

    /**
     * 渠道的代码定义
     */
    public static class PartnerKind {
        /**
         * NONE is 0, the value partner holds on a new PayType before setPartner runs.
         */
        public static final int NONE        = 0x00;
        /* 渠道1 */
        public static final int PARTNER_ONE = 0x01;
        /* 渠道2 */
        public static final int PARTNER_TWO = 0x02;
        /* 渠道3 */
        public static final int PARTNER_THREE = 0x03;
    }

    /**
     * 支付方式的代码定义
     */
    public static class TypeCode {
        /**
         * The number in each name is the decimal value of its hex literal, for example
         * TYPE_VALUE_21 = 0x15 = 21 and TYPE_VALUE_27 = 0x1B = 27, so a typeId of 27 equals
         * TYPE_VALUE_27.
         */
        public static final int NONE         = 0x00;
        // 移动微信
        public static final int TYPE_VALUE_1 = 0x01;
        // 支付宝支付
        public static final int TYPE_VALUE_2 = 0x02;
        // 支付宝直连
        public static final int TYPE_VALUE_6 = 0x06;
        // 银联全渠道
        public static final int TYPE_VALUE_21 = 0x15;
        // 微信扫码
        public static final int TYPE_VALUE_22 = 0x16;
        // 支付宝扫码
        public static final int TYPE_VALUE_27 = 0x1B;
        // SDK-微信扫码
        public static final int TYPE_VALUE_33 = 0x21;
        // SDK-wap模式微信支付
        public static final int TYPE_VALUE_34 = 0x22;
        // SDK-微信刷卡
        public static final int TYPE_VALUE_35 = 0x23;
        // SDK-支付宝刷卡
        public static final int TYPE_VALUE_36 = 0x24;
        // SDK-银行卡支付扫码
        public static final int TYPE_VALUE_38 = 0x26;
    }
}
