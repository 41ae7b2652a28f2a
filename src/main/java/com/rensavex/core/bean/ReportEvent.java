/*
 * Describes one reported event: a name from the string constants here, a result code from the
 * RESULT_ constants, and a time value. toJsonObject builds the per-event object that ErrorInfo
 * puts in its "events" array.
 */
package com.rensavex.core.bean;

import com.rensavex.common.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportEvent {

    private static final String TAG = LogUtil.prefixTag("StatisticEvent");

    /**
     * Codes stored in result: 0 failure, 1 success, 2 cancelled; a fresh event holds 0 and reads
     * as a failure until setResult is called.
     */
    public static final int RESULT_FAIL = 0;      // 事件失败
    public static final int RESULT_SUCCESS = 1;   // 事件成功
    public static final int RESULT_CANCEL = 2;    // 事件取消

    // CHECK MESSAGE
    public static final String CHECK_MSG_START = "check_msg_start";
    public static final String CHECK_MSG_END = "check_msg_end";

    // INIT
    public static final String INIT_START = "init_start";
    public static final String INIT_END = "init_end";

    // LOGIN
    public static final String LOGIN_START = "login_start";
    /**
     * Login has one name per outcome, while the other groups have only start and end names.
     */
    public static final String LOGIN_SUCCESS = "login_success";
    public static final String LOGIN_FAIL = "login_fail";
    public static final String LOGIN_CANCEL = "login_cancel";

    // VERIFY
    public static final String VERIFY_START = "verify_start";
    public static final String VERIFY_END = "verify_end";

    private String event;       // 事件类型：INIT , LOGIN_START
    private int result; // 事件结果 0 表示失败，1 表示成功，2 表示事件取消
    /**
     * Stored as given and written by toJsonObject as a JSON number under "time".
     */
    private long time;

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    public int getResult() {
        return result;
    }

    /**
     * Returns a new object on each call with keys "event", "result" and "time"; a null event
     * leaves the "event" key out, and a JSONException is only logged.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event", event);
            jsonObject.put("result", result);
            jsonObject.put("time", time);
        } catch (JSONException e) {
            LogUtil.warnWithThrowable(TAG, "error: ", e);
        }
        return jsonObject;
    }

    public long getTime() {
        return time;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "StatisticEvent{" +
                "event='" + event + '\'' +
                ", result=" + result +
                ", time=" + time +
                '}';
    }
}
