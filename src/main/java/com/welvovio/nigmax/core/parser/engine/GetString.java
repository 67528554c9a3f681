package com.welvovio.nigmax.core.parser.engine;

import com.welvovio.nigmax.core.items.helpers.JSONHelper;

import org.json2.JSONObject;

/**
 * A value read from a page: the text between "start" and "end", searched from the current match,
 * or a fixed "value" in which environment variables ($url$, $pagename$, ...) are put.
 */
public class GetString {
	private final String start;
	private final String end;
	private final String value;

	GetString(JSONObject json) {
		start = JSONHelper.getStringSafe(json, "start", "");
		end = JSONHelper.getStringSafe(json, "end");
		value = JSONHelper.getStringSafe(json, "value");
	}

	/** Null when the template has no such key. */
	public static GetString createString(JSONObject json, String key) {
		JSONObject object = JSONHelper.getObjectSafe(json, key);
		return object == null ? null : new GetString(object);
	}

	/** Null when the start marker or the end marker is not found. */
	public String getValue(StringBuilder s, int index) {
		if (value != null) {
			return GetEnvironment.getEnvironment.expand(value);
		}
		int from = s.indexOf(start, Math.max(index, 0));
		if (from < 0) return null;
		from += start.length();
		int to = end == null ? s.length() : s.indexOf(end, from);
		return to < 0 ? null : s.substring(from, to);
	}
}
