package com.welvovio.nigmax.core.parser.engine;

import com.welvovio.nigmax.core.items.helpers.JSONHelper;

import org.json2.JSONArray;
import org.json2.JSONObject;

/**
 * A link correction from the template: {"from": text, "to": replacement}.
 */
public class ReplacerString {
	private final String from;
	private final String to;

	ReplacerString(JSONObject json) {
		from = JSONHelper.getStringSafe(json, "from", "");
		to = JSONHelper.getStringSafe(json, "to", "");
	}

	/** Null when the template has no such array. */
	public static ReplacerString[] createCorrectionArray(JSONObject json, String key) {
		JSONArray array = JSONHelper.getArraySafe(json, key);
		if (array == null) return null;
		ReplacerString[] replacers = new ReplacerString[array.length()];
		for (int i = 0; i < replacers.length; i++) replacers[i] = new ReplacerString(array.getJSONObject(i));
		return replacers;
	}

	/** The corrected link, or null when the link has nothing to correct. */
	public String replaceIfNeeded(String link) {
		return link != null && !from.isEmpty() && link.contains(from) ? link.replace(from, to) : null;
	}
}
