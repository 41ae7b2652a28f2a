/*
 * Pairs a numeric user id with a username; the id is 0 and the name null until their setters are
 * called.
 */
package com.rensavex.core.bean;

public class LoginBean {

    private long userId;
    private String username;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Quotes the numeric id as well as the name.
        return "PhoneUserData{" +
                "userId='" + userId + '\'' +
                ", username='" + username + '\'' +
                '}';
    }
}
