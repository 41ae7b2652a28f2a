/*
 * Collects SDK lifecycle events (init, login, verify, message check) into one shared ErrorInfo and
 * sends them through ApiClient.reportStatistics, and also uploads crash log files and sends simple
 * screen-open flags. A lazily created singleton holds the shared state: the cached ErrorInfo and a
 * loginReported flag. Init events are appended to the event list, so INIT_START waits unsent until
 * reportInitEnd sends both together. Login and other reports replace the list with their single
 * event. Once a successful login has been reported, login and other reports are suppressed until
 * reportInitStart clears the flag. Statistics go out only while the init data's report flag equals
 * 2.
 */
package com.rensavex.core.manager;

import android.content.Context;

import com.rensavex.common.util.BackgroundTask;
import com.rensavex.common.util.DeviceInfo;
import com.rensavex.common.util.FileUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.api.ApiClient;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.bean.ErrorInfo;
import com.rensavex.core.bean.ReportEvent;
import com.rensavex.core.data.Constants;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.data.GlobalData;
import com.rensavex.core.error.ErrorMessages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportManager {

    private static final String TAG = LogUtil.prefixTag("ReportManager");

    /**
     * Created on the first getInstance call and shared by every static report method, so the
     * cached report and flag live for the whole process.
     */
    private static ReportManager instance;

    /**
     * Device fields and key are set once on first use and then reused by every later report. Each
     * report either appends to or replaces only the event list.
     */
    private ErrorInfo cachedReport;

    /**
     * Becomes true only when LOGIN_SUCCESS is reported with RESULT_SUCCESS. While it is true,
     * login and other reports return early. reportInitStart sets it back to false.
     */
    private boolean loginReported;

    private ReportManager() {
    }

    private void setLoginReported(boolean loginReported) {
        this.loginReported = loginReported;
    }

    private static void sendStatusReport(final Context context, boolean fromFloat, int type,
            ResultCallback<Void> callback) {
        // fromFloat true is sent as 1 and false as 2. The type value is passed through unchanged
        // from the public helpers below.
        ApiClient.reportFlag(context, fromFloat ? 1 : 2, type, callback);
    }

    public static void uploadCachedReports(Context context) {
        // The null callback means the outcome of the upload is ignored.
        ApiClient.reportStartup(context, null);
    }

    public static void uploadErrorLogsAsync(final Context context) {
        new BackgroundTask(2, 1).execute(new Runnable() {

            @Override
            public void run() {
                uploadErrorLogs(context);
            }
        });
    }

    /**
     * Scans the crash directory for the current app version code (for example CRASH_DIR + "57/").
     * Files named "Error-..." are read as UTF-8 and submitted with error type 0. Any other file is
     * deleted without being uploaded.
     */
    private static void uploadErrorLogs(Context context) {
        GlobalData data = DataManager.getInstance().getGlobalData(context);
        String path = Constants.StoragePaths.CRASH_DIR + data.getVersionInfo().getAppVersionCode()
                + "/";
        List<File> files = FileUtil.listFiles(path, new ArrayList<File>());
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith("Error-")) {
                String content = FileUtil.readFile(file, "UTF-8").toString();
                submitReport(context, 0, content, null);
                // logs of packet "10000" are kept on disk after upload
                if (!"10000".equals(data.getPacketId())) {
                    // submitReport only starts an asynchronous request, so the file is removed
                    // right after the call whether or not the upload succeeds.
                    file.delete();
                }
            } else {
                file.delete();
            }
        }
    }

    /**
     * Builds the shared ErrorInfo lazily. The key is the creation time in milliseconds, so it
     * stays the same for every report sent during this process.
     */
    private ErrorInfo getReport(Context context) {
        if (cachedReport == null) {
            cachedReport = new ErrorInfo();
            cachedReport.setKey(String.valueOf(System.currentTimeMillis()));
            cachedReport.setDevice(DeviceInfo.getModel());
            cachedReport.setDeviceCode(DeviceInfo.getAndroidId(context));
            cachedReport.setOsVersionCode(DeviceInfo.getSdkInt());
            cachedReport.setOsVersionName(DeviceInfo.getOsRelease());
            cachedReport.setEventList(new ArrayList<ReportEvent>());
        }
        return cachedReport;
    }

    /**
     * Sends nothing and does not check the report flag. It only resets loginReported and queues
     * INIT_START so that reportInitEnd can send it.
     */
    static void reportInitStart(Context context) {
        LogUtil.debug(TAG, "reportInitStart() called with: context = [" + context + "]");
        ReportManager.getInstance().setLoginReported(false);
        ReportEvent event = new ReportEvent();
        event.setEvent(ReportEvent.INIT_START);
        event.setTime(System.currentTimeMillis());
        event.setResult(ReportEvent.RESULT_SUCCESS);
        ErrorInfo errorInfo = ReportManager.getInstance().getReport(context);
        // Appends rather than replaces, so the INIT_START event survives until reportInitEnd adds
        // INIT_END and sends the pair.
        errorInfo.getEventList().add(event);
        LogUtil.debugFormat(TAG, "reportInitStart: %s", errorInfo.toJsonString());
    }

    static void reportLoginStart(Context context) {
        LogUtil.debug(TAG, "reportLoginStart() called with: context = [" + context + "]");
        if (!isReportEnabled(context) || ReportManager.getInstance().loginReported) {
            return;
        }
        ReportEvent event = new ReportEvent();
        event.setEvent(ReportEvent.LOGIN_START);
        event.setTime(System.currentTimeMillis());
        event.setResult(ReportEvent.RESULT_SUCCESS);
        ErrorInfo errorInfo = ReportManager.getInstance().getReport(context);
        // Replacing the list drops any queued init events. The request then carries exactly this
        // one event, while the key and device fields stay the same.
        errorInfo.setEventList(new ArrayList<ReportEvent>());
        errorInfo.getEventList().add(event);
        LogUtil.debugFormat(TAG, "reportLoginStart: %s", errorInfo.toJsonString());
        ApiClient.reportStatistics(context, errorInfo, null);
    }

    static void reportLoginSuccess(Context context) {
        LogUtil.debug(TAG, "reportLoginSuccess() called with: context = [" + context + "]");
        reportLoginEnd(context, ReportEvent.LOGIN_SUCCESS, ReportEvent.RESULT_SUCCESS);
    }

    public static void reportLoginFailed(Context context) {
        LogUtil.debug(TAG, "reportLoginFailed() called with: context = [" + context + "]");
        reportLoginEnd(context, ReportEvent.LOGIN_FAIL, ReportEvent.RESULT_FAIL);
    }

    static void reportLoginCanceled(Context context) {
        LogUtil.debug(TAG, "reportLoginCanceled() called with: context = [" + context + "]");
        reportLoginEnd(context, ReportEvent.LOGIN_CANCEL, ReportEvent.RESULT_CANCEL);
    }

    static void reportVerifyStart(Context context) {
        ReportManager.reportOthers(context, ReportEvent.VERIFY_START, ReportEvent.RESULT_SUCCESS);
    }

    static void reportVerifyEnd(Context context) {
        ReportManager.reportOthers(context, ReportEvent.VERIFY_END, ReportEvent.RESULT_SUCCESS);
    }

    static void reportCheckMsgStart(Context context) {
        ReportManager.reportOthers(context, ReportEvent.CHECK_MSG_START, ReportEvent.RESULT_SUCCESS);
    }

    /**
     * Forwards error reports to ApiClient and re-posts both outcomes to the UI thread. When the
     * callback is null, the result is ignored. An empty server message is replaced by the
     * ErrorMessages text for the error code.
     */
    public static void submitReport(Context context, int errorType, String report,
            final ResultCallback<Void> callback) {
        ApiClient.reportError(context, errorType, report, new ResultCallback<Void>() {

            @Override
            public void onSuccess(final Void result) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                }
            }

            @Override
            public void onError(final int code, final String message) {
                if (callback != null) {
                    AppContext.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            callback.onError(code, StringUtil.isEmpty(message)
                                    ? ErrorMessages.getMessage(context, code) : message);
                        }
                    });
                }
            }
        });
    }

    static void reportCheckMsgEnd(Context context) {
        ReportManager.reportOthers(context, ReportEvent.CHECK_MSG_END, ReportEvent.RESULT_SUCCESS);
    }

    /**
     * Statistics are enabled only when the init data's report flag is exactly 2; any other value
     * turns them off.
     */
    private static boolean isReportEnabled(Context context) {
        return DataManager.getInstance().getGlobalData(context).getInitData()
                .getReportFlag() == 2;
    }

    /**
     * Shared by the login success, fail and cancel paths, each of which passes its own event name
     * and result code.
     */
    private static void reportLoginEnd(Context context, String eventName, int result) {
        LogUtil.debug(TAG, "reportLoginEnd() called with: context = [" + context + "], result = ["
                + result + "]");
        if (!isReportEnabled(context) || ReportManager.getInstance().loginReported) {
            return;
        }
        ReportEvent event = new ReportEvent();
        event.setEvent(eventName);
        event.setTime(System.currentTimeMillis());
        event.setResult(result);
        // Only a successful login sets the flag. Fail or cancel leave it false, so later login
        // attempts and verify/message events are still reported.
        if (eventName.equals(ReportEvent.LOGIN_SUCCESS) && result == ReportEvent.RESULT_SUCCESS) {
            getInstance().setLoginReported(true);
        }
        ErrorInfo errorInfo = ReportManager.getInstance().getReport(context);
        // As in reportLoginStart, the list is reset so the request carries only this end event.
        errorInfo.setEventList(new ArrayList<ReportEvent>());
        errorInfo.getEventList().add(event);
        LogUtil.debugFormat(TAG, "reportLoginEnd: %s", errorInfo.toJsonString());
        ApiClient.reportStatistics(context, errorInfo, null);
    }

    /**
     * Uses the same gating and single-event list as the login reports, which serves the verify and
     * message-check start and end events.
     */
    private static void reportOthers(Context context, String eventName, int result) {
        if (!isReportEnabled(context) || ReportManager.getInstance().loginReported) {
            return;
        }
        ReportEvent event = new ReportEvent();
        event.setEvent(eventName);
        event.setTime(System.currentTimeMillis());
        event.setResult(result);
        ErrorInfo errorInfo = ReportManager.getInstance().getReport(context);
        errorInfo.setEventList(new ArrayList<ReportEvent>());
        errorInfo.getEventList().add(event);
        LogUtil.debugFormat(TAG, "reportOthers: %s", errorInfo.toJsonString());
        ApiClient.reportStatistics(context, errorInfo, null);
    }

    public static ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    public static void reportAccountOpened(Context context, boolean fromFloat) {
        sendStatusReport(context, fromFloat, 6, null);
    }

    public static void reportMessagesOpened(Context context, boolean fromFloat) {
        sendStatusReport(context, fromFloat, 1, null);
    }

    public static void reportGiftsOpened(Context context, boolean fromFloat) {
        sendStatusReport(context, fromFloat, 2, null);
    }

    public static void reportVouchersOpened(Context context, boolean fromFloat) {
        sendStatusReport(context, fromFloat, 3, null);
    }

    public static void reportStatus4(Context context, boolean fromFloat) {
        sendStatusReport(context, fromFloat, 4, null);
    }

    public static void reportHelpOpened(Context context, boolean fromFloat) {
        sendStatusReport(context, fromFloat, 5, null);
    }

    /**
     * Checks only the report flag, not loginReported. When called right after reportInitStart, the
     * list holds [INIT_START, INIT_END] and both are sent. If a login or other report ran in
     * between, only the events added after that reset remain.
     */
    static void reportInitEnd(Context context, int result) {
        LogUtil.debug(TAG, "reportInitEnd() called with: context = [" + context + "], result = ["
                + result + "]");
        if (!isReportEnabled(context)) {
            return;
        }
        ReportEvent event = new ReportEvent();
        event.setEvent(ReportEvent.INIT_END);
        event.setTime(System.currentTimeMillis());
        event.setResult(result);
        ErrorInfo errorInfo = ReportManager.getInstance().getReport(context);
        // Appends to whatever is in the list, so repeated calls without a reset send a growing
        // list.
        errorInfo.getEventList().add(event);
        LogUtil.debugFormat(TAG, "reportInitEnd: %s", errorInfo.toJsonString());
        ApiClient.reportStatistics(context, errorInfo, null);
    }
}
