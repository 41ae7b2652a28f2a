/*
 * Holds the answer to a plugin update check: target version code, whether an update is needed, a
 * message and a download url, each set separately.
 */
package com.rensavex.core.bean;

/**
 * Plugin是否升级时用到的数据。
 */
public class PluginUpdateData {
    private int versionCode;
    /**
     * Defaults to false, so an instance whose setter was never called reports that no update is
     * needed.
     */
    private boolean needUpdate;

    private String msg;
    /**
     * Read through getDownloadUrl; nothing here checks it against needUpdate.
     */
    private String downloadUrl;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMsg() {
        return msg;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public String toString() {
        return "PluginUpdateData{" +
                "versionCode=" + versionCode +
                ", needUpdate=" + needUpdate +
                ", msg='" + msg + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }
}
