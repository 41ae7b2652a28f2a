/*
 * Wraps a single code string behind a setter and getter; it is null until setCode runs.
 */
package com.rensavex.core.bean;

public class CodeBean {

    private String code;

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "VerificationCodeData{" +
                "code='" + code + '\'' +
                '}';
    }
}
