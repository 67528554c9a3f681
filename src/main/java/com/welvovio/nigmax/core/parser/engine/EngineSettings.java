package com.welvovio.nigmax.core.parser.engine;

import org.json2.JSONObject;

/**
 * The template's "engine_settings" object, kept as given.
 */
public class EngineSettings {
	public final JSONObject settings;

	public EngineSettings(JSONObject json) {
		settings = json;
	}
}
