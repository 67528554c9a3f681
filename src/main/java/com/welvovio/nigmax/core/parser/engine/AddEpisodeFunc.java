package com.welvovio.nigmax.core.parser.engine;

import org.json2.JSONObject;

/**
 * One episode-adding step of an anime template.
 */
public class AddEpisodeFunc {
	final JSONObject json;

	public AddEpisodeFunc(JSONObject json) {
		this.json = json;
	}
}
