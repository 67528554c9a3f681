package com.welvovio.nigmax.core.parser.engine;

import com.welvovio.nigmax.core.items.helpers.JSONHelper;

import org.json2.JSONObject;

/**
 * How a method reads its answer: with "json_field" ("a/b"), the page is that string field of a JSON
 * answer.
 */
public class GetRequest {
	public final String jsonField;

	public GetRequest(JSONObject json) {
		jsonField = JSONHelper.getStringSafe(json, "json_field");
	}
}
