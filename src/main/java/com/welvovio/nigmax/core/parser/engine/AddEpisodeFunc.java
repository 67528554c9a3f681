package com.welvovio.nigmax.core.parser.engine;

import org.json2.JSONObject;

/**
 * One way of finding the episodes of a translation; a template may give several for pages of
 * different layouts, and the first that finds episodes is used.
 */
public class AddEpisodeFunc {
	final AddEpisode addEpisode;

	public AddEpisodeFunc(JSONObject json) {
		addEpisode = new AddEpisode(json);
	}
}
