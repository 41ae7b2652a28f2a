/*
 * Holds the state of a signed-in user: ids, names, session and login tokens, balances, voucher
 * totals, flags and two authentication states. It implements Serializable with a fixed
 * serialVersionUID, so instances can be written with Java serialization and read back while field
 * changes stay compatible. Fields are filled one at a time through setters and read through
 * getters.
 */
package com.rensavex.core.bean;

import java.io.Serializable;

public class UserData implements Serializable {

    /**
     * Being explicit, this id does not change when the class is edited, so older serialized data
     * still reads back as long as field changes stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Defaults to 0 until setUserId is called.
     */
    private long userId;

    private String username;
    private String sessionId;
    private boolean boundPhone;
    private String openId;
    private String phone;
    private String nickname;
    private long timestamp;
    private boolean showBindPhone;
    /**
     * Starts at 0 and changes only through setMsgNum.
     */
    private int msgNum;
    private String token;
    /**
     * Kept as a string, like voucherBalance below, so the value is stored exactly as supplied and
     * never parsed here.
     */
    private String ecoinBalance;
    private boolean payPswEnabled;
    private String voucherBalance;
    /**
     * An int beside the string voucherBalance; the two are set independently, and nothing here
     * keeps them consistent.
     */
    private int voucherCount;

    // 认证数据
    private int authenticationLoginState = 1;
    /**
     * Starts at 0, while authenticationLoginState just above starts at 1, so a fresh instance
     * already differs between the two states before any setter runs.
     */
    private int authenticationPayState = 0;
    /**
     * A boolean kept apart from the two int states; toString labels it isAuth.
     */
    private boolean auth;

    /**
     * Separate from token: each has its own setter and appears separately in toString.
     */
    private String loginToken;

    private String bbsId;

    // 防沉迷
    private boolean fatigue;

    private boolean autoLogin;

    public void setMsgNum(int msgNum) {
        this.msgNum = msgNum;
    }

    public void setVoucherCount(int voucherCount) {
        this.voucherCount = voucherCount;
    }

    public void setAuthenticationLoginState(int authenticationLoginState) {
        this.authenticationLoginState = authenticationLoginState;
    }

    public void setAuthenticationPayState(int authenticationPayState) {
        this.authenticationPayState = authenticationPayState;
    }

    public void setEcoinBalance(String ecoinBalance) {
        this.ecoinBalance = ecoinBalance;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEcoinBalance() {
        return ecoinBalance;
    }

    public void setVoucherBalance(String voucherBalance) {
        this.voucherBalance = voucherBalance;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public long getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isBoundPhone() {
        return boundPhone;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean isShowBindPhone() {
        return showBindPhone;
    }

    public int getMsgNum() {
        return msgNum;
    }

    public boolean isPayPswEnabled() {
        return payPswEnabled;
    }

    public String getVoucherBalance() {
        return voucherBalance;
    }

    public int getVoucherCount() {
        return voucherCount;
    }

    /**
     * Returns 1 for a fresh instance because of the field initializer.
     */
    public int getAuthenticationLoginState() {
        return authenticationLoginState;
    }

    /**
     * Returns 0 for a fresh instance, unlike the login state getter above.
     */
    public int getAuthenticationPayState() {
        return authenticationPayState;
    }

    public boolean isAuth() {
        return auth;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getBbsId() {
        return bbsId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPhone() {
        return phone;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Set and returned as given, with no clock or unit applied here.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Lists the fields in declaration order, tokens included, except fatigue and autoLogin;
        // the auth flag is printed under the label isAuth.
        return "UserData{"
                + "userId=" + userId
                + ", username='" + username + '\''
                + ", sessionId='" + sessionId + '\''
                + ", boundPhone=" + boundPhone
                + ", openId='" + openId + '\''
                + ", phone='" + phone + '\''
                + ", nickname='" + nickname + '\''
                + ", timestamp=" + timestamp
                + ", showBindPhone=" + showBindPhone
                + ", msgNum=" + msgNum
                + ", token='" + token + '\''
                + ", ecoinBalance='" + ecoinBalance + '\''
                + ", payPswEnabled=" + payPswEnabled
                + ", voucherBalance='" + voucherBalance + '\''
                + ", voucherCount=" + voucherCount
                + ", authenticationLoginState=" + authenticationLoginState
                + ", authenticationPayState=" + authenticationPayState
                + ", isAuth=" + auth
                + ", loginToken='" + loginToken + '\''
                + ", bbsId='" + bbsId + '\''
                + '}';
    }

    /**
     * boundPhone and showBindPhone are independent flags, and setting one does not change the
     * other.
     */
    public void setBoundPhone(boolean boundPhone) {
        this.boundPhone = boundPhone;
    }

    public void setShowBindPhone(boolean showBindPhone) {
        this.showBindPhone = showBindPhone;
    }

    public void setPayPswEnabled(boolean payPswEnabled) {
        this.payPswEnabled = payPswEnabled;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public void setFatigue(boolean fatigue) {
        this.fatigue = fatigue;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
}
