/*
 * Holds one account's username, password, token and integer type in mutable fields, all set
 * together by the constructor and each replaceable later through its own setter.
 */
package com.rensavex.core.bean;

/**
 * 账号数据的封装 类.
 */
public class Account {

    private String username;
    private String password;
    private String token;

    // 账号类型
    private int type;

    /**
     * Takes all four values in one call and checks none of them, so null strings are stored as
     * given.
     */
    public Account(String username, String password, String token, int type) {
        this.username = username;
        this.password = password;
        this.token = token;
        this.type = type;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public int getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Builds a one-line text with each string field in single quotes, so a null shows as
        // 'null', and the int type is quoted too.
        return "AccountInfo{" +
                "username='" + username + '\'' +
                ", psw='" + password + '\'' +
                ", token='" + token + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
