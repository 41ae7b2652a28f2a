/*
 * Plain serializable holder for the values the game passes at initialization, so all of them can
 * be written out and read back as one object. Every field is a simple getter and setter pair with
 * no checks.
 */
package com.rensavex.host.data;

import java.io.Serializable;

/**
 * 主应用（游戏）初始化时传入的数据，保存在 "host_data" 中，进程重启后仍可读回。
 */
public class HostData implements Serializable {

    // for {@link java.io.Serializable}
    private static final long serialVersionUID = 1L;

    private String appId;
    private String appKey;
    private String channelId;
    /**
     * Kept as the raw string and not parsed here.
     */
    private String hostInfo;
    private boolean standardGame;
    private boolean pluginMode;
    /**
     * 屏幕方向, 1: 横屏, 2: 竖屏
     */
    private int orientation;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getHostInfo() {
        return hostInfo;
    }

    public void setHostInfo(String hostInfo) {
        this.hostInfo = hostInfo;
    }

    public boolean isStandardGame() {
        return standardGame;
    }

    public void setStandardGame(boolean standardGame) {
        this.standardGame = standardGame;
    }

    public void setPluginMode(boolean pluginMode) {
        this.pluginMode = pluginMode;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Stored unchanged, because the setter does not check for the two documented values.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
