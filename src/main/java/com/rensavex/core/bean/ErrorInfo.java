/*
 * Gathers a key, device details and a list of ReportEvent entries, and turns them into one JSON
 * text for reporting. toJsonString writes the scalar fields under snake_case keys, then adds each
 * event's own JSON object to an "events" array, so the event list has to be set before it is
 * called.
 */
package com.rensavex.core.bean;

import java.util.List;

import com.rensavex.common.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报数据
 */
public class ErrorInfo {

    private static final String TAG = LogUtil.prefixTag("Statistic");

    /**
     * Written to the JSON under "key"; nothing here checks or fills it.
     */
    private String key;
    private String device;           //手机设备名
    private String deviceCode;      //手机设备号
    private String osVersionName;   //android版本名
    private int osVersionCode;      //android版本号
    private List<ReportEvent> eventList;    //上报事件列表

    public void setOsVersionCode(int osVersionCode) {
        this.osVersionCode = osVersionCode;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setOsVersionName(String osVersionName) {
        this.osVersionName = osVersionName;
    }

    public String getDevice() {
        return device;
    }


    public String getDeviceCode() {
        return deviceCode;
    }

    public String getOsVersionName() {
        return osVersionName;
    }

    public int getOsVersionCode() {
        return osVersionCode;
    }

    public List<ReportEvent> getEventList() {
        return eventList;
    }

    /**
     * Builds a fresh JSONObject on each call; a JSONException is only logged, keeping the keys put
     * before it, so the returned text can be partial instead of an error.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json removes a key when put is given a null value, so string fields that were
            // never set are left out of the output rather than written as null.
            jsonObject.put("key", key);
            jsonObject.put("device", device);
            jsonObject.put("device_code", deviceCode);
            jsonObject.put("os_version_name", osVersionName);
            jsonObject.put("os_version_code", osVersionCode);

            JSONArray jsonArray = new JSONArray();
            // The array keeps the list's order, and an empty list gives an empty "events" array.
            for (ReportEvent event : eventList) {
                jsonArray.put(event.toJsonObject());
            }
            jsonObject.put("events", jsonArray);
        } catch (JSONException e) {
            LogUtil.warnWithThrowable(TAG, "error: ", e);
        }

        return jsonObject.toString();
    }

    public void setEventList(List<ReportEvent> eventList) {
        this.eventList = eventList;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return "Statistic{" +
                "key='" + key + '\'' +
                ", device='" + device + '\'' +
                ", deviceCode='" + deviceCode + '\'' +
                ", osVersionName='" + osVersionName + '\'' +
                ", osVersionCode=" + osVersionCode +
                ", eventList=" + eventList +
                '}';
    }
}
