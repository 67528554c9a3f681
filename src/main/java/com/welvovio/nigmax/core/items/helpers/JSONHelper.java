package com.welvovio.nigmax.core.items.helpers;

import com.welvovio.nigmax.core.items.anime.BaseAnimeItem;
import com.welvovio.nigmax.core.utils.GUFiles;
import com.welvovio.nigmax.core.utils.GUString;

import java.io.File;
import java.util.HashMap;
import java.util.TreeMap;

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

	/** The string under the first of the keys that holds one, else def. */
	public static String getStringOrDefault(JSONObject json, String def, String... keys) {
		for (String key : keys) {
			String value = getStringSafe(json, key);
			if (value != null) return value;
		}
		return def;
	}

	/**
	 * The array of entries under key as a name-to-value map, or null when the key holds no array. An entry's
	 * nameValueKey gives its name and value at once, else nameKey and valueKey give them. Names sort
	 * alphabetically, or else in natural order ("2" before "10"). An entry without a name is left out, and so,
	 * with skipEmpty, is one with an empty value.
	 */
	public static TreeMap<String, String> getNameValueMap(JSONObject json, String key, String nameValueKey, String nameKey,
			String valueKey, boolean alphabeticalOrder, boolean skipEmpty) {
		JSONArray array = getArraySafe(json, key);
		if (array == null) return null;
		TreeMap<String, String> map = alphabeticalOrder ? new TreeMap<>() : new TreeMap<>(BaseAnimeItem.mapComparatorByNature);
		for (int i = 0; i < array.length(); i++) {
			JSONObject entry = array.getJSONObject(i);
			String name = getStringSafe(entry, nameValueKey);
			String value = name != null ? name : getStringSafe(entry, valueKey);
			if (name == null) name = getStringSafe(entry, nameKey);
			if (name == null || skipEmpty && GUString.isEmpty(value)) continue;
			map.put(name, value);
		}
		return map;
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
