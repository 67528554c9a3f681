package com.welvovio.nigmax.core.parser.engine;

import com.welvovio.nigmax.core.items.helpers.JSONHelper;

import org.json2.JSONArray;
import org.json2.JSONObject;

/**
 * A list of strings from the template: items whose link contains one of them are skipped.
 */
public class GetArrayString {
	public final JSONArray skipByLinkContains;

	GetArrayString(JSONArray strings) {
		skipByLinkContains = strings;
	}

	/** Null when the template has no such array. */
	public static GetArrayString createArrayString(JSONObject json, String key) {
		JSONArray strings = JSONHelper.getArraySafe(json, key);
		return strings == null ? null : new GetArrayString(strings);
	}
}
