/*
 * Reads an anime site through a JSON template. The constructor builds one engine for each template
 * section present, registers each in completeMethods, and marks the parser usable only when both a
 * list engine and an episode engine exist. Catalog, search and filter calls go straight to their
 * engines with the template's encoding. Anime, season, translation and episode calls first fetch a
 * page with loadPage, then let AnimeComplete or EpisodeComplete read it. Season and translation
 * calls prefer a link already stored on the item over the one passed in.
 */
package com.welvovio.nigmax.core.parser;

import com.welvovio.nigmax.core.items.anime.BaseAnimeItem;
import com.welvovio.nigmax.core.items.anime.BaseEpisodeItem;
import com.welvovio.nigmax.core.items.anime.BaseSeasonItem;
import com.welvovio.nigmax.core.items.anime.BaseTranslationItem;
import com.welvovio.nigmax.core.items.helpers.JSONHelper;
import com.welvovio.nigmax.core.parser.engine.AnimeComplete;
import com.welvovio.nigmax.core.parser.engine.AnimeListComplete;
import com.welvovio.nigmax.core.parser.engine.AnimeListFilteredComplete;
import com.welvovio.nigmax.core.parser.engine.AnimeSearchComplete;
import com.welvovio.nigmax.core.parser.engine.EpisodeComplete;

import java.io.File;
import java.util.ArrayList;

import org.json2.JSONException;
import org.json2.JSONObject;

/**
 * Parser driven by an anime JSON template, beside CustomMangaParser: "anime_list_complete",
 * "anime_search_complete", "anime_filtered_complete" and "episode_complete" sections, and the anime
 * page's settings in the root object.
 */
public class CustomAnimeParser extends ParserClass {
	private final String apiName;
	private final String encoding;
	private final boolean episodesOrder;
	/**
	 * These three and episodeComplete stay null when their section is absent; the forwarding
	 * methods below call them directly, so those calls need the section present.
	 */
	private AnimeListComplete animeListComplete;
	private AnimeSearchComplete animeSearchComplete;
	private AnimeListFilteredComplete animeListFilteredComplete;
	/**
	 * Always built, from the whole root object, because its keys such as "anime_title" and
	 * "add_season" sit at the top level.
	 */
	private final AnimeComplete animeComplete;
	private EpisodeComplete episodeComplete;

	/** Null when the template can't be read. */
	public static CustomAnimeParser fromFile(File file) throws JSONException {
		JSONObject json = JSONHelper.fromFile(file);
		return json == null ? null : new CustomAnimeParser(file, json);
	}

	public CustomAnimeParser(File file, JSONObject json) throws JSONException {
		super(JSONHelper.getStringSafe(json, "title"), JSONHelper.getStringSafe(json, "folder"), JSONHelper.getStringSafe(json, "host"),
				JSONHelper.getLongSafe(json, "id", 0L), JSONHelper.getIntSafe(json, "version", 0));
		parserType = ParserType.ANIME;
		setParserContentType(json);
		filename = file.getName();
		filePath = file.getPath();
		// Must exist before the adds below; ParserClass.getCompleteMethod walks this list by proc
		// name.
		completeMethods = new ArrayList<>();
		apiName = JSONHelper.getStringSafe(json, "api_name", "");
		encoding = JSONHelper.getStringSafe(json, "encoding", "UTF-8");
		// Defaults to true when the template says nothing.
		episodesOrder = JSONHelper.getBooleanSafe(json, "episodes_order", true);
		JSONObject list = JSONHelper.getObjectSafe(json, "anime_list_complete");
		if (list != null) completeMethods.add(animeListComplete = new AnimeListComplete(this, list));
		JSONObject search = JSONHelper.getObjectSafe(json, "anime_search_complete");
		if (search != null) completeMethods.add(animeSearchComplete = new AnimeSearchComplete(this, search));
		JSONObject filtered = JSONHelper.getObjectSafe(json, "anime_filtered_complete");
		if (filtered != null) completeMethods.add(animeListFilteredComplete = new AnimeListFilteredComplete(this, filtered));
		completeMethods.add(animeComplete = new AnimeComplete(this, json));
		JSONObject episode = JSONHelper.getObjectSafe(json, "episode_complete");
		if (episode != null) completeMethods.add(episodeComplete = new EpisodeComplete(this, episode));
		// Search and filtered sections are optional; a template counts as configured only with
		// both a list section and an episode section.
		setConfigurationOk(animeListComplete != null && episodeComplete != null);
	}

	/** "" for a site read as pages; an API's name otherwise. */
	public String getApiName() {
		return apiName;
	}

	@Override
	public String getEncoding() {
		return encoding;
	}

	@Override
	public boolean isEpisodesOrder() {
		return episodesOrder;
	}

	@Override
	public ArrayList<String> getCatalogUrls() {
		return getCatalogUrls(null);
	}

	@Override
	public ArrayList<String> getCatalogUrls(String category) {
		// Null, not an empty list, when the template has no list section.
		return animeListComplete == null ? null : animeListComplete.getCatalogUrls(category);
	}

	@Override
	public ArrayList<BaseAnimeItem> getAnimeListComplete(String url) {
		return animeListComplete.getAnimeListComplete(url, null, getEncoding());
	}

	@Override
	public ArrayList<BaseAnimeItem> getAnimeSearchComplete(String query, int page) {
		return animeSearchComplete.getAnimeSearchComplete(query, page, getEncoding());
	}

	@Override
	public ArrayList<BaseAnimeItem> getAnimeListFilteredComplete(String query, Integer page, AnimeListFilteredComplete.AnimeListFilter filter) {
		return animeListFilteredComplete.getAnimeListFilteredComplete(query, page, filter, getEncoding());
	}

	/** Loads the anime's page: its details, and with withFiles its seasons, translations and episodes too. */
	@Override
	public boolean getAnimeComplete(BaseAnimeItem anime, ArrayList<String> errorList, boolean withFiles) {
		StringBuilder page = loadPage(anime.getAnimeLink());
		// The title check runs first; files are read only once the details pass, so a page without
		// a title adds nothing to the item.
		if (page == null || !animeComplete.getAnimeComplete(page, anime)) {
			if (errorList != null) errorList.add("No anime at " + anime.getAnimeLink());
			return false;
		}
		// The result is ignored, so the anime still counts as loaded with no files. Null names
		// make every season and translation on the page be read.
		if (withFiles) animeComplete.getFilesComplete(page, anime.getAnimeLink(), anime, null, null);
		return true;
	}

	@Override
	public boolean getSeasonsComplete(BaseAnimeItem anime, String link) {
		return getFilesComplete(anime, link, null, null);
	}

	/** Loads the season's own page (the link given when it has none) for its translations. */
	@Override
	public boolean getTranslationsComplete(BaseAnimeItem anime, String link, String seasonName) {
		BaseSeasonItem season = anime.getSeasons().get(seasonName);
		// For example, a stored season "S2" with an empty link, or a season not yet stored, falls
		// back to the link given.
		return getFilesComplete(anime, season != null && !season.getSeasonLink().isEmpty() ? season.getSeasonLink() : link, seasonName, null);
	}

	/** Loads the translation's own page (the link given when it has none) for its episodes. */
	@Override
	public boolean getEpisodesComplete(BaseAnimeItem anime, String link, String seasonName, String translationName) {
		BaseSeasonItem season = anime.getSeasons().get(seasonName);
		// The translation is looked up only inside its named season; a missing season means the
		// link given is used.
		BaseTranslationItem translation = season == null ? null : season.getTranslations().get(translationName);
		return getFilesComplete(anime, translation != null && !translation.getTranslationLink().isEmpty()
				? translation.getTranslationLink() : link, seasonName, translationName);
	}

	private boolean getFilesComplete(BaseAnimeItem anime, String link, String seasonName, String translationName) {
		StringBuilder page = loadPage(link);
		// A page that could not be had gives false without any parsing.
		return page != null && animeComplete.getFilesComplete(page, link, anime, seasonName, translationName);
	}

	@Override
	public boolean getEpisodeComplete(BaseEpisodeItem episode, String link) {
		// Sends the episode engine's own headers; this needs an episode section, which
		// isConfigurationOk guarantees.
		StringBuilder page = loadPage(link, episodeComplete.getHeaders());
		return page != null && episodeComplete.getEpisodeComplete(page, episode, link);
	}

	@Override
	public EpisodeComplete getEpisodeComplete() {
		// Null when the template has no "episode_complete" section.
		return episodeComplete;
	}
}
