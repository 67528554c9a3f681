package com.welvovio.nigmax.core.items.helpers;

import com.welvovio.nigmax.core.utils.GUFiles;

import java.io.File;
import java.util.HashMap;

import org.json2.JSONArray;
import org.json2.JSONException;
import org.json2.JSONObject;

/**
 * Reads template values: a missing key, or a value of another type, gives the default.
 */
public class JSONHelper {

	/** The file's JSON object, or null when it can't be read or parsed. */
	public static JSONObject fromFile(File file) {
		try {
			return new JSONObject(GUFiles.getStringFromFile(file));
		} catch (JSONException | NullPointerException e) {
			return null;
		}
	}

	public static Object get(JSONObject json, String key) {
		return json.opt(key);
	}

	public static String getStringSafe(JSONObject json, String key) {
		return getStringSafe(json, key, null);
	}

	public static String getStringSafe(JSONObject json, String key, String def) {
		Object value = json.opt(key);
		return value instanceof String ? (String) value : def;
	}

	public static long getLongSafe(JSONObject json, String key, long def) {
		Object value = json.opt(key);
		return value instanceof Number ? ((Number) value).longValue() : def;
	}

	public static int getIntSafe(JSONObject json, String key, int def) {
		Object value = json.opt(key);
		return value instanceof Number ? ((Number) value).intValue() : def;
	}

	public static boolean getBooleanSafe(JSONObject json, String key, boolean def) {
		Object value = json.opt(key);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	/** A string gives a one-element array, an array its strings; anything else null. */
	public static String[] getStringArray(JSONObject json, String key) {
		Object value = json.opt(key);
		if (value instanceof String) return new String[]{(String) value};
		if (!(value instanceof JSONArray)) return null;
		String[] strings = new String[((JSONArray) value).length()];
		for (int i = 0; i < strings.length; i++) strings[i] = ((JSONArray) value).getString(i);
		return strings;
	}

	public static JSONArray getArraySafe(JSONObject json, String key) {
		Object value = json.opt(key);
		return value instanceof JSONArray ? (JSONArray) value : null;
	}

	public static JSONObject getObjectSafe(JSONObject json, String key) {
		return getObjectSafe(json, key, null);
	}

	public static JSONObject getObjectSafe(JSONObject json, String key, JSONObject def) {
		Object value = json.opt(key);
		return value instanceof JSONObject ? (JSONObject) value : def;
	}

	/** An object of strings as a map, or null when the key is absent. */
	public static HashMap<String, String> getMapSafe(JSONObject json, String key) {
		JSONObject object = getObjectSafe(json, key);
		if (object == null || object.names() == null) return null;
		HashMap<String, String> map = new HashMap<>();
		for (int i = 0; i < object.names().length(); i++) {
			String name = object.names().getString(i);
			map.put(name, object.getString(name));
		}
		return map;
	}
}
