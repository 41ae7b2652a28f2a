/*
 * Filters Android logcat output against a static threshold, and can also append each printed
 * message to a text file on external storage. The public error and debug methods compare the
 * shared logLevel against Android's priority constants and delegate to printLog. printLog writes
 * to logcat and then, when fileLogEnabled is set, appends the same line to the file.
 */
package com.unionpay.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class LogUtils {
    /**
     * Minimum Android priority that error and debug will emit; a call passes only when this value
     * is less than or equal to the call's priority.
     */
    private static int logLevel;
    /**
     * 日志输出开开关
     */
    private static boolean fileLogEnabled = false;

    static {
        fileLogEnabled = false;
        // Integer.MAX_VALUE exceeds every Android priority constant, so with this value both error
        // and debug skip printing until logLevel is lowered.
        logLevel = Integer.MAX_VALUE;
    }

    /**
     * Returns what the matching Log call returns. It returns 0 when tag or msg is null, in which
     * case nothing is logged or written at all. It also returns 0 when priority matches none of
     * the five cases, but the file append below still runs then.
     */
    private static int printLog(int priority, String tag, String msg) {
        int i = 0;
        if (!(tag == null || msg == null)) {
            switch (priority) {
                case Log.VERBOSE:
                    i = Log.v(tag, msg);
                    break;
                case Log.DEBUG:
                    i = Log.d(tag, msg);
                    break;
                case Log.INFO:
                    i = Log.i(tag, msg);
                    break;
                case Log.WARN:
                    i = Log.w(tag, msg);
                    break;
                case Log.ERROR:
                    i = Log.e(tag, msg);
                    break;
                default:
                    break;
            }
            if (fileLogEnabled) {
                // the file log always carries the ERROR prefix, whatever the priority
                String temp = "[ ERROR ] " + tag + ":" + msg;
                FileOutputStream out = null;
                try {
                    // The file sits at the external storage root and is opened in append mode, so
                    // lines accumulate across calls.
                    File targetFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                            + File.separator + "upmp_log.txt");
                    if (!targetFile.exists()) {
                        targetFile.createNewFile();
                    }
                    temp += "\n";
                    FileOutputStream out2 = new FileOutputStream(targetFile, true);
                    try {
                        out2.write(temp.getBytes());
                        // Both branches hand the stream to out so the close below runs even if
                        // write failed; if the constructor throws instead, out stays null and
                        // nothing is closed.
                        out = out2;
                    } catch (IOException e) {
                        out = out2;
                        e.printStackTrace();
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            }
        }
        return i;
    }

    public static int error(String tag, String msg) {
        if (logLevel <= Log.ERROR) {
            return printLog(Log.ERROR, tag, msg);
        }
        return 0;
    }

    /**
     * Unlike error, the printLog result is discarded here and 0 is always returned.
     */
    public static int debug(String tag, String debug) {
        if (logLevel <= Log.DEBUG) {
            printLog(Log.DEBUG, tag, debug);
        }
        return 0;
    }
}
