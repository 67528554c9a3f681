/*
 * Builds a parser for a video host from a JSON template. fromFile reads the file, and the
 * constructor takes the identity fields from the root object. It hands the
 * "content_service_complete" object to one ContentServiceComplete engine, and both
 * getContentServiceComplete overrides forward to that engine.
 */
package com.welvovio.nigmax.core.parser;

import com.welvovio.nigmax.core.items.content.BaseContentServiceItem;
import com.welvovio.nigmax.core.items.content.model.ContentServiceConfig;
import com.welvovio.nigmax.core.items.helpers.JSONHelper;
import com.welvovio.nigmax.core.parser.engine.ContentServiceComplete;

import java.io.File;

import org.json2.JSONException;
import org.json2.JSONObject;

/**
 * Parser of a video host ("content service"), driven by its JSON template's
 * "content_service_complete" section.
 */
public class ContentServiceParser extends ParserClass {
	private final ContentServiceComplete contentServiceComplete;

	/** Null when the template can't be read. */
	public static ContentServiceParser fromFile(File file) throws JSONException {
		JSONObject json = JSONHelper.fromFile(file);
		return json == null ? null : new ContentServiceParser(file, json);
	}

	public ContentServiceParser(File file, JSONObject json) throws JSONException {
		// When a key is missing, id and version fall back to 0, and title, folder and host take
		// whatever getStringSafe gives for an absent key.
		super(JSONHelper.getStringSafe(json, "title"), JSONHelper.getStringSafe(json, "folder"), JSONHelper.getStringSafe(json, "host"),
				JSONHelper.getLongSafe(json, "id", 0L), JSONHelper.getIntSafe(json, "version", 0));
		parserType = ParserType.SERVICES;
		// Only the path is stored; filename stays unset here, unlike in CustomAnimeParser.
		filePath = file.getPath();
		// A template without this section still gets an engine, built on an empty object, so the
		// getter below never returns null for this parser.
		contentServiceComplete = new ContentServiceComplete(this, JSONHelper.getObjectSafe(json, "content_service_complete", new JSONObject("{}")));
	}

	@Override
	public ContentServiceComplete getContentServiceComplete() {
		return contentServiceComplete;
	}

	@Override
	public boolean getContentServiceComplete(BaseContentServiceItem item, ContentServiceConfig config, ContentServiceComplete.Callback callback) {
		return contentServiceComplete.getContentServiceComplete(item, config, callback);
	}
}
