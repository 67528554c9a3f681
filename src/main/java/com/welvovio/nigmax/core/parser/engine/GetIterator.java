/*
 * Turns the template's iterator settings into catalog page links. fromJson wraps one object, or
 * each object of an array, in a SimpleIteratorString. Each of these keeps a counter. Callers call
 * reset, then next, then get for each page.
 */
package com.welvovio.nigmax.core.parser.engine;

import com.welvovio.nigmax.core.items.helpers.JSONHelper;

import org.json2.JSONArray;
import org.json2.JSONObject;

/**
 * Catalog pages: each iterator gives one link, or "link" followed by "append" with $i$ counted from
 * "from" to "to" by "step".
 */
public class GetIterator {
	private final SimpleIteratorString[] iterators;

	GetIterator(SimpleIteratorString[] iterators) {
		this.iterators = iterators;
	}

	/** The key holds one iterator object or an array of them; null when absent. */
	public static GetIterator fromJson(JSONObject json, String key) {
		Object value = JSONHelper.get(json, key);
		if (value instanceof JSONObject) {
			return new GetIterator(new SimpleIteratorString[]{new SimpleIteratorString((JSONObject) value)});
		}
		// Any value that is neither an object nor an array gives null, including an absent key.
		if (!(value instanceof JSONArray)) return null;
		JSONArray array = (JSONArray) value;
		SimpleIteratorString[] iterators = new SimpleIteratorString[array.length()];
		for (int i = 0; i < iterators.length; i++) {
			iterators[i] = new SimpleIteratorString(array.getJSONObject(i));
		}
		return new GetIterator(iterators);
	}

	public SimpleIteratorString[] getIterators() {
		return iterators;
	}

	public static class SimpleIteratorString {
		public final String baseUrl;
		public final String appendStr;
		public final int iterateTo;
		private final int iterateFrom;
		private final int step;
		private final String categoryTag;
		private final String categoryName;
		private int current;

		SimpleIteratorString(JSONObject json) {
			baseUrl = JSONHelper.getStringSafe(json, "link");
			appendStr = JSONHelper.getStringSafe(json, "append");
			iterateFrom = JSONHelper.getIntSafe(json, "from", 1);
			// With the defaults of from 1 and to -1, the first next already returns false.
			iterateTo = JSONHelper.getIntSafe(json, "to", -1);
			step = JSONHelper.getIntSafe(json, "step", 1);
			categoryTag = JSONHelper.getStringSafe(json, "category");
			categoryName = JSONHelper.getStringSafe(json, "name");
			reset();
		}

		public String getCategoryTag() {
			return categoryTag;
		}

		public String getCategoryName() {
			return categoryName;
		}

		public void reset() {
			// The counter starts one step before "from" so the first next lands on it: with from
			// 1, step 2 and to 5, next yields 1, 3 and 5, then 7 fails.
			current = iterateFrom - step;
		}

		public boolean next() {
			current += step;
			return current <= iterateTo;
		}

		public String get() {
			// Without "append" the base link is returned alone; otherwise $i$ becomes the counter,
			// so "p=$i$" at 3 gives "p=3".
			return baseUrl + (appendStr == null ? "" : appendStr.replace("$i$", Integer.toString(current)));
		}
	}
}
