package com.welvovio.nigmax.core.parser.engine;

import com.welvovio.nigmax.core.items.BaseItemFabric;
import com.welvovio.nigmax.core.items.helpers.JSONHelper;
import com.welvovio.nigmax.core.items.manga.BaseChapterItem;
import com.welvovio.nigmax.core.items.manga.BaseMangaItem;
import com.welvovio.nigmax.core.items.manga.MangaGenre;
import com.welvovio.nigmax.core.parser.CustomMangaParser;
import com.welvovio.nigmax.core.parser.test.TestResult;
import com.welvovio.nigmax.core.utils.GULinks;
import com.welvovio.nigmax.core.utils.GUString;

import java.util.ArrayList;

import org.json2.JSONException;
import org.json2.JSONObject;

/**
 * The manga page, read with the template's root keys: "manga_title", "manga_additional_title",
 * "manga_cover", "manga_description", "manga_author", "manga_status" (a MangaStatusKind name),
 * "add_genre" (its uniq a MangaGenre index, else its title a tag) and "add_chapter".
 */
public class MangaComplete extends BasicCompleteMethod {
	public static final String PROC = "manga_complete";

	private final GetString title;
	private final GetString additionalTitle;
	private final GetString cover;
	private final GetString description;
	private final GetString author;
	private final GetString status;
	private final AddChapter addGenre;
	private final AddChapter addChapter;

	public MangaComplete(CustomMangaParser parser, JSONObject json) throws JSONException {
		super(parser, json);
		title = GetString.createString(json, "manga_title");
		additionalTitle = GetString.createString(json, "manga_additional_title");
		cover = GetString.createString(json, "manga_cover");
		description = GetString.createString(json, "manga_description");
		author = GetString.createString(json, "manga_author");
		status = GetString.createString(json, "manga_status");
		addGenre = AddChapter.createAddChapter(json, "add_genre");
		addChapter = AddChapter.createAddChapter(json, "add_chapter");
	}

	/** True when the template holds no manga settings. */
	public boolean empty() {
		return title == null && addChapter == null;
	}

	/**
	 * Fills the manga from its page; the chapters found replace the old ones. False, with the reason
	 * added to errorList when one is given, when the page has no title or no chapter.
	 */
	public Boolean getMangaComplete(StringBuilder s, BaseMangaItem manga, ArrayList<String> errorList) {
		String link = manga.getMangaLink();
		setVarUrl(link);
		if (title != null) manga.setTitle(title.getValue(s, 0));
		if (additionalTitle != null) manga.AdditionalTitle = GUString.fromHtmlToString(additionalTitle.getValue(s, 0)).trim();
		if (description != null) manga.setDescription(description.getValue(s, 0));
		if (author != null) manga.setAuthor(author.getValue(s, 0));
		String image = cover == null ? null : cover.getValue(s, 0);
		if (GUString.isNotEmpty(image)) manga.setImageLink(GULinks.getAbsolutTrueUrl(link, image));
		String statusName = status == null ? null : status.getValue(s, 0);
		for (BaseMangaItem.MangaStatusKind kind : BaseMangaItem.MangaStatusKind.values()) {
			if (kind.name().equalsIgnoreCase(GUString.fromHtmlToString(statusName).trim())) manga.setStatus(kind);
		}
		if (addGenre != null) {
			ArrayList<String> tags = new ArrayList<>();
			addGenre.reset(s);
			while (addGenre.next(s)) {
				String uniq = addGenre.getUniq(s);
				MangaGenre genre = uniq == null ? null : BaseMangaItem.getMangaGenreFromString(uniq);
				String name = GUString.fromHtmlToString(addGenre.getTitle(s)).trim();
				if (genre != null) {
					manga.addGenre(genre);
				} else if (!name.isEmpty()) {
					tags.add(name);
				}
			}
			if (!tags.isEmpty()) manga.setTagsLine(String.join(",", tags));
		}
		manga.Chapters.clear();
		if (addChapter != null) {
			addChapter.reset(s);
			while (addChapter.next(s)) {
				String chapterLink = addChapter.getLink(s);
				if (chapterLink == null) continue;
				BaseChapterItem chapter = manga.createChapterItem();
				chapter.setTitle(addChapter.getTitle(s));
				chapter.setLinkDir(GULinks.getAbsolutTrueUrl(link, chapterLink));
				chapter.setEbook(addChapter.isEbook);
				chapter.mangaTitle = manga.getTitle();
				manga.Chapters.add(chapter);
			}
		}
		if (GUString.isEmpty(manga.getTitle()) || manga.Chapters.isEmpty()) {
			if (errorList != null) errorList.add(GUString.isEmpty(manga.getTitle()) ? "No title: " + link : "No chapters: " + link);
			return false;
		}
		return true;
	}

	/** Reads the manga at "link" and checks "assert". */
	@Override
	public char test(TestResult result, JSONObject json) throws JSONException {
		if (disableTestComplete) return '\u0002';
		BaseMangaItem manga = BaseItemFabric.makeMangaItem(mangaParser);
		manga.setMangaLink(json.getString("link"));
		ArrayList<String> errors = new ArrayList<>();
		if (!mangaParser.getMangaComplete(manga, errors)) {
			result.logln(10, "error complete url: " + manga.getMangaLink() + " " + errors);
			return '\0';
		}
		JSONObject assertVal = JSONHelper.getObjectSafe(json, "assert");
		return assertVal == null || compareMangaValues(result, manga, assertVal, true) ? '\u0001' : '\0';
	}

	@Override
	public String getProcName() {
		return PROC;
	}
}
