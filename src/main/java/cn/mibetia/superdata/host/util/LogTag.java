/*
 * Builds log tags that start with SD_ and are at most 23 characters long.
 */
package cn.mibetia.superdata.host.util;

public class LogTag {
	private static final int PREFIX_LENGTH = "SD_".length();
	public static final String TAG = LogTag.class.getSimpleName();

	private LogTag() {
	}

	public static String toSdTag(String tag) {
		// maxLen is 20, so a 25-character tag keeps only its first 20 characters.
		int maxLen = 23 - PREFIX_LENGTH;
		if (tag.length() > maxLen) {
			return "SD_" + tag.substring(0, maxLen);
		}
		return "SD_" + tag;
	}
}
