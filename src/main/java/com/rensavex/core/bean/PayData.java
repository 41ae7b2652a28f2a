/*
 * Holds the strings for one pay step: url, method, sign key, an onResult value, parameters, order
 * number and type id. Each is set and read separately, with no checks.
 */
package com.rensavex.core.bean;

public class PayData {

    /**
     * All seven fields start as null, and no constructor takes values, so callers fill them one
     * setter at a time.
     */
    private String url;
    private String method;
    private String signKey;
    private String onResult;
    private String param;
    private String orderNum;
    private String typeId;

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setOnResult(String onResult) {
        this.onResult = onResult;
    }

    public String getSignKey() {
        return signKey;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getOnResult() {
        return onResult;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getParam() {
        return param;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Lists the fields in a different order from their declaration: orderNum comes right after
        // method, and onResult is printed last.
        return "PayData{" +
                "url='" + url + '\'' +
                ", method='" + method + '\'' +
                ", orderNum='" + orderNum + '\'' +
                ", signKey='" + signKey + '\'' +
                ", param='" + param + '\'' +
                ", typeId='" + typeId + '\'' +
                ", onResult='" + onResult + '\'' +
                '}';
    }
}
