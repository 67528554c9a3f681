package com.welvovio.nigmax.core.parser.engine;

import com.welvovio.nigmax.core.items.helpers.JSONHelper;

import org.json2.JSONObject;

/**
 * A marker in a page: the template gives its text.
 */
public class GetDetect {
	public final String pattern;

	GetDetect(String pattern) {
		this.pattern = pattern;
	}

	/** Null when the template has no such key. */
	public static GetDetect createDetect(JSONObject json, String key) {
		String pattern = JSONHelper.getStringSafe(json, key);
		return pattern == null ? null : new GetDetect(pattern);
	}

	public int getIndex(StringBuilder s) {
		return s.indexOf(pattern);
	}

	public int getIndex(StringBuilder s, int from) {
		return s.indexOf(pattern, from);
	}
}
