/*
 * Extends AddChapter's walk over a page's matches with five optional per-match text fields and an
 * array-valued "skipanime" field, all read from the same JSON block. Each getter reads at the
 * inherited index, so it gives the value for the match where the last next() stopped. A field
 * whose engine is null gives null.
 */
package com.welvovio.nigmax.core.parser.engine;

import com.welvovio.nigmax.core.items.helpers.JSONHelper;

import org.json2.JSONException;
import org.json2.JSONObject;

/**
 * The anime twin of AddChapter: the same walk over a page, with the anime fields "episodes_aired",
 * "next_episode_at" and "season", a video's "translation_type" and "translator", and "skipanime" links.
 */
public class AddEpisode extends AddChapter {
	GetArrayString getSkipAnime;
	private final GetString getEpisodesAired;
	private final GetString getNextEpisodeAt;
	private final GetString getSeason;
	private final GetString getTranslationType;
	private final GetString getTranslator;

	/** Null for a null object or a missing key. */
	public static AddEpisode createAddEpisode(JSONObject json, String name) throws JSONException {
		// A null object skips the lookup and gives null, so a template may omit "add_season" or
		// "add_translation".
		JSONObject addEpisodeJson = json == null ? null : JSONHelper.getObjectSafe(json, name);
		return addEpisodeJson == null ? null : new AddEpisode(addEpisodeJson);
	}

	/**
	 * Package-private: AddEpisodeFunc and createAddEpisode build it inside the engine package.
	 */
	AddEpisode(JSONObject json) throws JSONException {
		super(json);
		getSkipAnime = GetArrayString.createArrayString(json, "skipanime");
		getEpisodesAired = GetString.createString(json, "episodes_aired");
		getNextEpisodeAt = GetString.createString(json, "next_episode_at");
		getSeason = GetString.createString(json, "season");
		getTranslationType = GetString.createString(json, "translation_type");
		getTranslator = GetString.createString(json, "translator");
	}

	public String getEpisodesAired(StringBuilder s) {
		// Reads at index, the current match's position, so the caller must have advanced the walk
		// with next() first.
		return getEpisodesAired == null ? null : getEpisodesAired.getValue(s, index);
	}

	public String getNextEpisodeAt(StringBuilder s) {
		return getNextEpisodeAt == null ? null : getNextEpisodeAt.getValue(s, index);
	}

	public String getSeason(StringBuilder s) {
		return getSeason == null ? null : getSeason.getValue(s, index);
	}

	public String getTranslationType(StringBuilder s) {
		// As with the other getters, the result belongs to the current match, so reading it after
		// the walk ends reflects the last position reached.
		return getTranslationType == null ? null : getTranslationType.getValue(s, index);
	}

	public String getTranslator(StringBuilder s) {
		return getTranslator == null ? null : getTranslator.getValue(s, index);
	}
}
