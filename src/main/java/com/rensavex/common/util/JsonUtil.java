/*
 * Static helpers read a JSONObject value through getString and parse it as a number, falling back
 * to 0, null or a caller default when the lookup or parse throws. A separate helper writes a
 * string map out as JSON object text.
 */
package com.rensavex.common.util;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class JsonUtil {

	public static int optInt(JSONObject json, String key) {
		try {
			// Any exception, from a missing key or a bad number, yields 0; "12" gives 12, while
			// "1.5" or " 12" give 0.
			return Integer.parseInt(json.getString(key));
		} catch (Exception e) {
			return 0;
		}
	}

	public static int optIntOrDefault(JSONObject json, String key, int defValue) {
		try {
			return Integer.parseInt(json.getString(key));
		} catch (Exception e) {
			return defValue;
		}
	}

	public static long optLong(JSONObject json, String key) {
		try {
			return Long.parseLong(json.getString(key));
		} catch (Exception e) {
			return 0;
		}
	}

	public static String optString(JSONObject json, String key) {
		return optStringOrDefault(json, key, null);
	}

	public static String optStringOrDefault(JSONObject json, String key,
			String defVal) {
		String str;
		try {
			str = json.getString(key);
		} catch (Exception e) {
			str = defVal;
		}
		return str;
	}

	/**
	 * 对象转化为JSON串小工具
	 * 
	 * @param map
	 *            被转化对象
	 * @return json串
	 */
	public static String mapToJson(Map<String, String> map) {
		// A null map gives an empty string, while an empty map gives "{}".
		if (map == null) {
			return "";
		}
		Set<String> keys = map.keySet();
		StringBuilder json = new StringBuilder();
		json.append("{");
		for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
			String name = iterator.next();
			String value = map.get(name);
			json.append(JSONObject.quote(name)).append(":")
					.append(JSONObject.quote(String.valueOf(value)));
			// The comma goes only between entries, never after the last one.
			if (iterator.hasNext()) {
				json.append(",");
			}
		}
		json.append("}");
		return json.toString();
	}

	public static float optFloat(JSONObject json, String key) {
		try {
			return Float.parseFloat(json.getString(key));
		} catch (Exception e) {
			return 0;
		}
	}
}
