/*
 * Wraps android.util.Log behind one switch: every log method first checks isEnabled, which needs
 * both the DEBUG constant and the runtime enabled flag. Only initDebugState can turn enabled on,
 * and it does so when a flag directory under the storage root holds a file whose name passes a
 * digest check. restrictEnabled can only turn it off. Tags built with prefixTag start with the
 * shared prefix and fit the platform's length limit. Until initDebugState runs, all output is
 * dropped.
 */
package com.rensavex.common.util;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class LogUtil {
	
	/**
	 * The longest tag android.util.Log accepts on older platforms; prefixTag keeps tags within it.
	 */
	private static final int maxTagLength = 23;
	private static final boolean DEBUG = true;
	/**
	 * Unlike tags built with prefixTag, this one has no prefix.
	 */
	public static final String TAG = LogUtil.class.getSimpleName();
	private static final String tagPrefix = "Ew_";
	/**
	 * 3 for "Ew_", which leaves 20 characters for the raw tag.
	 */
	private static final int tagPrefixLength = tagPrefix.length();
	/**
	 * Stays false until initDebugState finds the flag file, so every log call does nothing before
	 * that.
	 */
	private static boolean enabled = false;
	
	public static void initDebugState(Context context) {
		boolean debugAllowed = checkLogFlagFile(context);
		// Overwrites enabled with the result of the check, so each call reflects what the flag
		// directory holds at that moment.
		setEnabled(debugAllowed);
	}
	
	// Logging is allowed only when the first file in the flag directory has the expected name hash
	private static boolean checkLogFlagFile(Context context) {
		boolean isVerify = false;
		// The leading "/" in the child name is harmless; File joins it under the storage directory
		// as a single sub-path.
		File logFilePath = new File(
				FileUtil.getStorageDir(context), "/EWanSdkLog");
		if (logFilePath.exists() && logFilePath.isDirectory()) {
			File[] files = logFilePath.listFiles();
			if(files != null && files.length > 0) {
				try {
					// Drops the last four characters before hashing, e.g. "a.txt" hashes "a".
					// Names shorter than four characters throw and give false. Which file comes
					// first depends on listFiles, whose order is not guaranteed.
					String md5str = Md5Util.md5Hex(files[0].getName().substring(0, files[0].getName().length() - 4));
					// An exact, case-sensitive string comparison, so md5Hex must produce the same
					// lower-case hex form to match.
					if(md5str.equals("490fadf94938a334b6823235fefb5d6c")) {
						isVerify = true;
					}
				} catch (Exception e) {
					return false;
				}
			}
		}
		return isVerify;
	}
	
	public static boolean isEnabled() {
		// Both must hold, so setting DEBUG to false silences logging whatever the flag file says.
		return DEBUG && enabled;
	}

	public static String simpleTagFor(Class forClass) {
		// prefixTag also trims long class names, e.g. a 25-character simple name gives "Ew_" plus
		// its first 19 characters.
		return prefixTag(forClass.getSimpleName());
	}

	public static void warnWithThrowable(String tag, String msg, Throwable tr) {
		// Every log method tests isEnabled on each call, so a change to enabled takes effect on
		// the next call.
		if (isEnabled()) {
			Log.w(tag, msg, tr);
		}
	}

	public static void verboseFormat(String tag, String format,
			Object... formatArgs) {
		if (isEnabled()) {
			// Formatting runs only when enabled, so disabled calls skip the String.format cost.
			String msg = String.format(format, formatArgs);
			Log.v(tag, msg);
		}
	}

	public static String tagFor(Class forClass) {
		// simpleTagFor already adds the prefix, so class Foo gives "Ew_Ew_Foo".
		return tagPrefix + simpleTagFor(forClass);
	}

	public static void errorWithThrowable(String tag, String msg, Throwable tr) {
		if (isEnabled()) {
			Log.e(tag, msg, tr);
		}
	}

	public static void infoFormat(String tag, String format,
			Object... formatArgs) {
		if (isEnabled()) {
			String msg = String.format(format, formatArgs);
			Log.i(tag, msg);
		}
	}

	public static void warnFormat(String tag, String format,
			Object... formatArgs) {
		if (isEnabled()) {
			Log.w(tag, String.format(format, formatArgs));
		}
	}

	private static void setEnabled(boolean enabled) {
		LogUtil.enabled = enabled;
	}

	public static void debug(String tag, String msg) {
		if (isEnabled()) {
			Log.d(tag, msg);
		}
	}

	public static void debugFormat(String tag, String format,
			Object... formatArgs) {
		if (isEnabled()) {
			String msg = String.format(format, formatArgs);
			Log.d(tag, msg);
		}
	}

	public static void restrictEnabled(boolean enable) {
		// This can only turn logging off, never on. Once off, it stays off until initDebugState
		// runs again.
		enabled = isEnabled() && enable;
	}

	public static void error(String tag, String msg) {
		if (isEnabled()) {
			Log.e(tag, msg);
		}
	}

	public static void errorFormat(String tag, String format,
			Object... formatArgs) {
		if (isEnabled()) {
			String msg = String.format(format, formatArgs);
			Log.e(tag, msg);
		}
	}

	public static void verbose(String tag, String msg) {
		if (isEnabled()) {
			Log.v(tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		if (isEnabled()) {
			Log.i(tag, msg);
		}
	}

	public static void warn(String tag, String msg) {
		if (isEnabled()) {
			Log.w(tag, msg);
		}
	}

	public static String prefixTag(String rawTag) {
		// With the 3-character prefix, raw tags over 20 characters are cut to 19, e.g. a
		// 30-character name gives a 22-character tag.
		if (rawTag.length() > maxTagLength - tagPrefixLength) {
			return tagPrefix
					+ rawTag.substring(0, maxTagLength - tagPrefixLength - 1);
		} else {
			return tagPrefix + rawTag;
		}
	}
}
