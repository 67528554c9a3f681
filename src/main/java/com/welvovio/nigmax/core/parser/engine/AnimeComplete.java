package com.welvovio.nigmax.core.parser.engine;

import com.welvovio.nigmax.core.items.anime.BaseAnimeItem;
import com.welvovio.nigmax.core.items.anime.BaseEpisodeItem;
import com.welvovio.nigmax.core.items.anime.BaseSeasonItem;
import com.welvovio.nigmax.core.items.anime.BaseTranslationItem;
import com.welvovio.nigmax.core.items.BaseItemFabric;
import com.welvovio.nigmax.core.parser.CustomAnimeParser;
import com.welvovio.nigmax.core.parser.test.TestResult;
import com.welvovio.nigmax.core.utils.GULinks;
import com.welvovio.nigmax.core.utils.GUString;

import java.util.ArrayList;
import java.util.List;

import org.json2.JSONException;
import org.json2.JSONObject;

/**
 * The anime page, read with the template's root keys: "anime_title", "anime_cover",
 * "anime_description", "anime_status" (an AnimeStatusKind name), and the files tree: each "add_season"
 * block holds "add_translation" blocks, each holding the episodes that "add_episode" (one or several
 * ways) finds. A page without seasons is one season; a season without translations is one translation.
 */
public class AnimeComplete extends BasicCompleteMethod {
	public static final String PROC = "anime_complete";

	private final GetString title;
	private final GetString cover;
	private final GetString description;
	private final GetString status;
	private final AddEpisode addSeason;
	private final AddEpisode addTranslation;
	private final AddEpisodeFunc[] addEpisode;

	public AnimeComplete(CustomAnimeParser parser, JSONObject json) throws JSONException {
		super(parser, json);
		title = GetString.createString(json, "anime_title");
		cover = GetString.createString(json, "anime_cover");
		description = GetString.createString(json, "anime_description");
		status = GetString.createString(json, "anime_status");
		addSeason = AddEpisode.createAddEpisode(json, "add_season");
		addTranslation = AddEpisode.createAddEpisode(json, "add_translation");
		addEpisode = createAddEpisodeFuncs(parser, json, "add_episode");
	}

	/** Fills the anime's details from its page; false when the page has no title. */
	public boolean getAnimeComplete(StringBuilder s, BaseAnimeItem anime) {
		String link = anime.getAnimeLink();
		setVarUrl(link);
		if (title != null) anime.setTitle(title.getValue(s, 0));
		if (description != null) anime.setDescription(description.getValue(s, 0));
		String image = cover == null ? null : cover.getValue(s, 0);
		if (GUString.isNotEmpty(image)) anime.setImageLink(GULinks.getAbsolutTrueUrl(link, image));
		String statusName = GUString.fromHtmlToString(status == null ? null : status.getValue(s, 0)).trim();
		for (BaseAnimeItem.AnimeStatusKind kind : BaseAnimeItem.AnimeStatusKind.values()) {
			if (kind.name().equalsIgnoreCase(statusName)) anime.setStatus(kind);
		}
		return GUString.isNotEmpty(anime.getTitle());
	}

	/**
	 * Reads the files tree of a page at link into the anime: every season, or only the one named (then
	 * only its translation named, when one is). True when an episode was found.
	 */
	public boolean getFilesComplete(StringBuilder s, String link, BaseAnimeItem anime, String seasonName, String translationName) {
		setVarUrl(link);
		boolean found = false;
		for (Block seasonBlock : blocks(addSeason, s, BaseSeasonItem.DEFAULT_SEASON_NAME, link)) {
			if (seasonName != null && !seasonName.equals(seasonBlock.name)) continue;
			BaseSeasonItem season = anime.getSeasons().get(seasonBlock.name);
			if (season == null) {
				season = anime.createSeasonItem();
				season.setSeasonName(seasonBlock.name);
				anime.getSeasons().put(seasonBlock.name, season);
			}
			if (seasonBlock.link != null) season.setSeasonLink(seasonBlock.link);
			for (Block translationBlock : blocks(addTranslation, seasonBlock.text, BaseTranslationItem.DEFAULT_TRANSLATION_NAME, link)) {
				if (translationName != null && !translationName.equals(translationBlock.name)) continue;
				BaseTranslationItem translation = season.getTranslations().get(translationBlock.name);
				if (translation == null) {
					translation = anime.createTranslationItem();
					translation.setTranslationName(translationBlock.name);
					season.getTranslations().put(translationBlock.name, translation);
				}
				if (translationBlock.link != null) translation.setTranslationLink(translationBlock.link);
				found |= addEpisodes(translationBlock.text, link, anime, translation);
			}
		}
		return found;
	}

	private boolean addEpisodes(StringBuilder s, String link, BaseAnimeItem anime, BaseTranslationItem translation) {
		for (int i = 0; addEpisode != null && i < addEpisode.length; i++) {
			AddEpisode add = addEpisode[i].addEpisode;
			add.reset(s);
			while (add.next(s)) {
				BaseEpisodeItem episode = anime.createEpisodeItem();
				episode.setTitle(add.getTitle(s));
				episode.setLinkDir(absolute(link, add.getLink(s)));
				translation.getEpisodes().put(episode.getTitle(), episode);
			}
			if (!translation.getEpisodes().isEmpty()) return true;
		}
		return false;
	}

	/** A season or translation found on a page: its name, its link, and its part of the page. */
	private static class Block {
		String name;
		String link;
		StringBuilder text;
	}

	/** The page cut at each match of add, up to the next match; the whole page as one block when add is null. */
	private static List<Block> blocks(AddEpisode add, StringBuilder s, String defaultName, String page) {
		List<Block> blocks = new ArrayList<>();
		List<Integer> starts = new ArrayList<>();
		if (add != null) {
			add.reset(s);
			while (add.next(s)) {
				Block block = new Block();
				block.name = text(add.getTitle(s));
				block.link = absolute(page, add.getLink(s));
				blocks.add(block);
				starts.add(add.index);
			}
		}
		if (blocks.isEmpty()) {
			Block block = new Block();
			block.name = defaultName;
			block.text = s;
			blocks.add(block);
		}
		for (int i = 0; i < starts.size(); i++) {
			blocks.get(i).text = new StringBuilder(s.substring(starts.get(i), i + 1 < starts.size() ? starts.get(i + 1) : s.length()));
		}
		return blocks;
	}

	private static String text(String html) {
		return GUString.fromHtmlToString(html).trim();
	}

	private static String absolute(String page, String link) {
		return link == null ? "" : GULinks.getAbsolutTrueUrl(page, link);
	}

	/** Reads the anime at "link": a title and files. */
	@Override
	public char test(TestResult result, JSONObject json) throws JSONException {
		if (disableTestComplete) return '\u0002';
		BaseAnimeItem anime = BaseItemFabric.makeAnimeItem(animeParser);
		anime.setAnimeLink(json.getString("link"));
		if (!animeParser.getAnimeComplete(anime, null, true)) {
			result.logln(10, "error complete url: " + anime.getAnimeLink());
			return '\0';
		}
		return '\u0001';
	}

	@Override
	public String getProcName() {
		return PROC;
	}
}
