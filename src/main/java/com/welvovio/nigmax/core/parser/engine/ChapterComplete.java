package com.welvovio.nigmax.core.parser.engine;

import com.welvovio.nigmax.core.items.BaseItemFabric;
import com.welvovio.nigmax.core.items.helpers.JSONHelper;
import com.welvovio.nigmax.core.items.manga.BaseChapterItem;
import com.welvovio.nigmax.core.parser.CustomMangaParser;
import com.welvovio.nigmax.core.parser.test.TestResult;
import com.welvovio.nigmax.core.utils.GULinks;

import org.json2.JSONException;
import org.json2.JSONObject;

/**
 * "chapter_complete": the pages of a chapter page ("add_page": the page's link and, as its cover,
 * the page image).
 */
public class ChapterComplete extends BasicCompleteMethod {
	public static final String PROC = "chapter_complete";

	private final AddChapter addPage;

	public ChapterComplete(CustomMangaParser parser, JSONObject json) throws JSONException {
		super(parser, json);
		addPage = AddChapter.createAddChapter(json, "add_page");
	}

	/** The chapter's pages replace its old ones; false when the page lists none. */
	public boolean getChapterCompleteFromString(BaseChapterItem chapter, StringBuilder s) {
		setVarUrl(chapter.getLinkDir());
		chapter.clearPages();
		addPage.reset(s);
		while (addPage.next(s)) {
			String link = addPage.getLink(s);
			String image = addPage.getCover(chapter.getLinkDir(), s);
			chapter.addPage(link == null ? "" : GULinks.getAbsolutTrueUrl(chapter.getLinkDir(), link), image == null ? "" : image, null);
		}
		chapter.pagesCount = chapter.getPages().size();
		return chapter.pagesCount > 0;
	}

	/** Reads the chapter at "link" and checks "assert". */
	@Override
	public char test(TestResult result, JSONObject json) throws JSONException {
		if (disableTestComplete) return '\u0002';
		BaseChapterItem chapter = BaseItemFabric.makeMangaItem(mangaParser).createChapterItem();
		chapter.setLinkDir(json.getString("link"));
		StringBuilder page = mangaParser.loadPage(chapter.getLinkDir());
		if (page == null || !mangaParser.getChapterCompleteFromString(chapter, page)) {
			result.logln(10, "error complete url: " + chapter.getLinkDir());
			return '\0';
		}
		JSONObject assertVal = JSONHelper.getObjectSafe(json, "assert");
		return assertVal == null || compareChapterValues(result, chapter, assertVal, true) ? '\u0001' : '\0';
	}

	@Override
	public String getProcName() {
		return PROC;
	}
}
