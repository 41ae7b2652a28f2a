/*
 * Saves and restores a plugin's version code and apk path as a small JSON string. toSaveStr writes
 * both under fixed keys, and fromStr reads them back, returning null for empty or unparsable
 * input.
 */
package com.rensavex.core.bean;

import com.rensavex.common.util.JsonUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件更新时用于统一本地存储的插件更新Info。
 */
public class PluginInfo {

    private static final String TAG = LogUtil.prefixTag("PluginUpdateInfo");

    /**
     * Keys shared by fromStr and toSaveStr. Renaming either one stops previously saved strings
     * from being read back.
     */
    private static final String VERSION_CODE = "VersionCode";
    private static final String APK_PATH = "ApkPath";

    public int versionCode;
    public String apkPath;

    public PluginInfo(int versionCode, String apkPath) {
        this.versionCode = versionCode;
        this.apkPath = apkPath;
    }

    /**
     * For example {"VersionCode":5,"ApkPath":"p.apk"} gives versionCode 5 and path "p.apk"; 0 is
     * passed as the fallback for the version code, and empty input returns null before any
     * parsing.
     */
    public static PluginInfo fromStr(String str){
        LogUtil.debug(TAG,"fromStr() called with: str = [" + str + "]");

        if (StringUtil.isEmpty(str)) {
            return null;
        }

        try {
            JSONObject object = new JSONObject(str);
            return new PluginInfo(
                    JsonUtil.optIntOrDefault(object, VERSION_CODE, 0),
                    JsonUtil.optString(object, APK_PATH)
            );
        } catch (JSONException e) {
            // Malformed JSON is logged and turned into null, so callers handle null for both empty
            // and malformed input.
            LogUtil.errorWithThrowable(TAG, "fromStr: ", e);
            return null;
        }
    }

    /**
     * Builds a new string from the current public fields on each call; the result is the format
     * fromStr reads back.
     */
    public String toSaveStr(){
        JSONObject object = new JSONObject();
        try {
            object.put(VERSION_CODE, versionCode);
            object.put(APK_PATH, apkPath);
        } catch (JSONException e) {
            LogUtil.errorWithThrowable(TAG, "toSaveStr: ", e);
        }
        return object.toString();
    }

    @Override
    public String toString() {
        return "PluginUpdateInfo{" +
                "versionCode=" + versionCode +
                ", path='" + apkPath + '\'' +
                '}';
    }
}
