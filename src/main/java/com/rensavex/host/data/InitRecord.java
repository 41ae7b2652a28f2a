/*
 * Collects how the host chose between the bundled core and a plugin during one initialization,
 * together with the version record saved last time, and turns it into a JSON report string.
 * Callers append result codes as each check finishes and fill the other fields with setters.
 * getReportContent reads whatever has been set at that moment, and unset numbers report as 0.
 */
package com.rensavex.host.data;

import com.rensavex.common.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化记录：宿主在本地核心与插件之间如何选择，以及上次保存的版本记录。初始化成功后上报。
 */
public class InitRecord {

    private static final String TAG = LogUtil.prefixTag("InitRecord");

    // 上次保存的版本记录（sdk_version_record）
    private int recordSdkVersion;
    private int recordHostVersion;
    private int recordPluginVersion;
    private int recordUpdateVersion;

    /**
     * 检查过程中依次得到的结果码，逗号分隔，例如 "100,112"
     */
    private final StringBuilder resultCode = new StringBuilder();
    /**
     * 0 本地, 1 安装了新插件, 2 使用已有插件
     */
    private int updateState;
    private String path;
    private int pluginVersion;
    private int updateVersion;
    private long fileSize;
    private long costTime;

    public void setRecordSdkVersion(int recordSdkVersion) {
        this.recordSdkVersion = recordSdkVersion;
    }

    public void setRecordHostVersion(int recordHostVersion) {
        this.recordHostVersion = recordHostVersion;
    }

    public void setRecordPluginVersion(int recordPluginVersion) {
        this.recordPluginVersion = recordPluginVersion;
    }

    public void setRecordUpdateVersion(int recordUpdateVersion) {
        this.recordUpdateVersion = recordUpdateVersion;
    }

    /**
     * 追加一个结果码
     */
    public void setResultCode(int code) {
        // A comma goes in only before the second and later codes, so a single code gives just that
        // number and no codes give an empty string.
        if (resultCode.length() > 0) {
            resultCode.append(',');
        }
        resultCode.append(code);
    }

    public String getResultCode() {
        return resultCode.toString();
    }

    public void setUpdateState(int updateState) {
        this.updateState = updateState;
    }

    public int getUpdateState() {
        return updateState;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPluginVersion(int pluginVersion) {
        this.pluginVersion = pluginVersion;
    }

    public int getPluginVersion() {
        return pluginVersion;
    }

    public void setUpdateVersion(int updateVersion) {
        this.updateVersion = updateVersion;
    }

    public int getUpdateVersion() {
        return updateVersion;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    /**
     * 上报内容（JSON）
     */
    public String getReportContent() {
        JSONObject object = new JSONObject();
        try {
            object.put("resultCode", getResultCode());
            object.put("updateState", updateState);
            // With Android's JSONObject, a null path removes the key instead of storing null, so
            // an unset path is absent from the report.
            object.put("path", path);
            object.put("pluginVersion", pluginVersion);
            object.put("updateVersion", updateVersion);
            object.put("fileSize", fileSize);
            object.put("costTime", costTime);
            object.put("recordSdkVersion", recordSdkVersion);
            object.put("recordHostVersion", recordHostVersion);
            object.put("recordPluginVersion", recordPluginVersion);
            object.put("recordUpdateVersion", recordUpdateVersion);
        } catch (JSONException e) {
            // On a JSON error the keys already put are kept, and the partial object is still
            // returned.
            LogUtil.errorWithThrowable(TAG, "getReportContent: ", e);
        }
        return object.toString();
    }
}
