/*
 * Collects version data for the host, the plugin and the app in one Serializable object: int
 * version codes, string version names, and the host package and application names. Apart from
 * toString every method is a plain setter or getter, so values are set one by one in any order and
 * read back unchanged.
 */
package com.rensavex.core.bean;

import java.io.Serializable;

/**
 * 功能：SDK对应的版本等相关信息
 */
public class SdkInfo implements Serializable {

	/**
	 * Fixed at 1, so adding a field keeps older serialized forms loadable, with the new field at
	 * its default.
	 */
	private static final long serialVersionUID = 1L;

    private int hostVersionCode;
    /**
     * Kept apart from hostVersionCode; nothing in this class combines the two codes into one
     * number or compares them.
     */
    private int hostSubVersionCode;
    private String hostVersionName;
    private int pluginVersionCode;
    /**
     * Int codes default to 0 and string names to null, so a 0 or null read back may simply mean
     * the setter was never called.
     */
    private int appVersionCode;
    private String appVersionName;
    private String hostPackageName;
    private String hostApplicationName;

    public void setHostVersionCode(int hostVersionCode) {
        this.hostVersionCode = hostVersionCode;
    }

    public void setHostSubVersionCode(int hostSubVersionCode) {
        this.hostSubVersionCode = hostSubVersionCode;
    }

    public void setPluginVersionCode(int pluginVersionCode) {
        this.pluginVersionCode = pluginVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setHostVersionName(String hostVersionName) {
        this.hostVersionName = hostVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setHostPackageName(String hostPackageName) {
        this.hostPackageName = hostPackageName;
    }

    public void setHostApplicationName(String hostApplicationName) {
        this.hostApplicationName = hostApplicationName;
    }

    public int getHostVersionCode() {
        return hostVersionCode;
    }

    public int getHostSubVersionCode() {
        return hostSubVersionCode;
    }

    public String getHostVersionName() {
        return hostVersionName;
    }

    public int getPluginVersionCode() {
        return pluginVersionCode;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getHostPackageName() {
        return hostPackageName;
    }

    public String getHostApplicationName() {
        return hostApplicationName;
    }

    @Override
    public String toString() {
        // pluginVersionCode is printed under the label PLUGIN_VERSION_CODE, so log searches must
        // use that label.
        return "SdkInfo{" +
                "hostVersionCode=" + hostVersionCode +
                ", hostSubVersionCode=" + hostSubVersionCode +
                ", hostVersionName='" + hostVersionName + '\'' +
                ", PLUGIN_VERSION_CODE=" + pluginVersionCode +
                ", appVersionCode=" + appVersionCode +
                ", appVersionName='" + appVersionName + '\'' +
                ", hostPackageName='" + hostPackageName + '\'' +
                ", hostApplicationName='" + hostApplicationName + '\'' +
                '}';
    }
}
