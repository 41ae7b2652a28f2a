/*
 * Holds the SDK core's configuration and session state in one Serializable object: game
 * identifiers, flags for debug, plugin and initialization status, the two server addresses, and
 * nested version, init, user and pay-list beans. DataManager keeps a single instance and writes it
 * to the preference store as a whole under KEY_CORE_DATA. Only initSuccess, userData and
 * payListData are read and written under this object's monitor; the other fields use plain access.
 * getUserData and getPayListData create an empty bean on first use and so never return null, while
 * the other getters return whatever was last set, possibly null.
 */
package com.rensavex.core.data;

import com.rensavex.core.bean.InitData;
import com.rensavex.core.bean.PayListData;
import com.rensavex.core.bean.SdkInfo;
import com.rensavex.core.bean.UserData;

import java.io.Serializable;

/**
 * SDK内核使用到的基本数据
 */
public class GlobalData implements Serializable {

    // for {@link java.io.Serializable}
    private static final long serialVersionUID = 1L;
    /**
     * 应用ID
     */
    private String appId;
    /**
     * 安全密钥
     */
    private String signKey;
    /**
     * 分包id
     */
    private String packetId;
    /**
     * 是否为调试模式
     */
    private boolean debugMode;
    /**
     * 屏幕方向
     */
    private int screenOrientation;
    /**
     * 是否为插件模式
     */
    private boolean pluginMode;
    private String activationUrl;
    private String initUrl;
    /**
     * Unlike the other flags, initSuccess is read and written only inside synchronized blocks on
     * this object, so a value set on one thread is visible to a later read on another.
     */
    private boolean initSuccess;
    private boolean switchingAccount;
    private boolean removeFloatMark;
    /**
     * 版本信息
     */
    private SdkInfo versionInfo;
    /**
     * initData gets no lazy default, so getInitData returns null until setInitData is called, and
     * DataManager.getInitData passes that null through to its caller.
     */
    private InitData initData;
    private UserData userData;
    private PayListData payListData;

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setPluginMode(boolean pluginMode) {
        this.pluginMode = pluginMode;
    }

    public void setInitSuccess(boolean initSuccess) {
        synchronized (this) {
            this.initSuccess = initSuccess;
        }
    }

    public void setSwitchingAccount(boolean switchingAccount) {
        this.switchingAccount = switchingAccount;
    }

    public void setRemoveFloatMark(boolean removeFloatMark) {
        this.removeFloatMark = removeFloatMark;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public void setVersionInfo(SdkInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public void setActivationUrl(String activationUrl) {
        this.activationUrl = activationUrl;
    }

    public void setInitUrl(String initUrl) {
        this.initUrl = initUrl;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public void setInitData(InitData initData) {
        this.initData = initData;
    }

    public void setPayListData(PayListData payListData) {
        synchronized (this) {
            this.payListData = payListData;
        }
    }

    public String getSignKey() {
        return signKey;
    }

    public String getActivationUrl() {
        return activationUrl;
    }

    public String getInitUrl() {
        return initUrl;
    }

    public boolean isInitSuccess() {
        synchronized (this) {
            return initSuccess;
        }
    }

    public boolean isSwitchingAccount() {
        return switchingAccount;
    }

    public boolean isRemoveFloatMark() {
        return removeFloatMark;
    }

    public SdkInfo getVersionInfo() {
        return versionInfo;
    }

    public InitData getInitData() {
        return initData;
    }

    public UserData getUserData() {
        synchronized (this) {
            // Creating on demand means that after setUserData(null), as in
            // DataManager.clearUserData, the next call returns a new empty UserData rather than
            // null.
            if (userData == null) userData = new UserData();
            return userData;
        }
    }

    public PayListData getPayListData() {
        synchronized (this) {
            // Same on-demand rule as getUserData, so code that calls setPayListData(null) still
            // gets a non-null list object on the next read.
            if (payListData == null) payListData = new PayListData();
            return payListData;
        }
    }

    public String getPacketId() {
        return packetId;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public boolean isPluginMode() {
        return pluginMode;
    }

    public void setUserData(UserData userData) {
        synchronized (this) {
            this.userData = userData;
        }
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public String toString() {
        return "GlobalData{" +
                "appId='" + appId + '\'' +
                ", signKey='" + signKey + '\'' +
                ", packetId='" + packetId + '\'' +
                ", debug=" + debugMode +
                ", screenOrientation=" + screenOrientation +
                ", isPluginMode=" + pluginMode +
                ", activationUrl='" + activationUrl + '\'' +
                ", initUrl='" + initUrl + '\'' +
                ", isInitSuc=" + initSuccess +
                ", isSwitchAccount=" + switchingAccount +
                ", removeFloatMark=" + removeFloatMark +
                ", versionInfo=" + versionInfo +
                ", initData=" + initData +
                ", userData=" + userData +
                ", payListData=" + payListData +
                '}';
    }
}
