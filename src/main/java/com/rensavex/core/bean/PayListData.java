/*
 * Holds the pay-method list and creates an empty list lazily, so getPayTypes never returns null.
 */
package com.rensavex.core.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：获取支付方式列表接口成功后封装的实体
 */
public class PayListData implements Serializable{

    private static final long serialVersionUID = 1L;
    private List<PayType> payTypes;// 支付方式列表

    public List<PayType> getPayTypes() {
        synchronized (this) {
            // A null stored by setPayTypes(null) is replaced here by a new empty list on the next
            // call, under the same lock as the setter.
            if (payTypes == null) {
                payTypes = new ArrayList<>();
            }

            return payTypes;
        }
    }

    public void setPayTypes(List<PayType> list) {
        synchronized (this) {
            payTypes = list;
        }
    }

    @Override
    public String toString() {
        return "PayListData{" +
                "payTypeList=" + payTypes +
                '}';
    }
}
