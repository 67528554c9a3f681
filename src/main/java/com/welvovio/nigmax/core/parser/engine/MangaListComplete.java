package com.welvovio.nigmax.core.parser.engine;

import com.welvovio.nigmax.core.items.BaseItemFabric;
import com.welvovio.nigmax.core.items.helpers.JSONHelper;
import com.welvovio.nigmax.core.items.manga.BaseMangaItem;
import com.welvovio.nigmax.core.parser.CustomMangaParser;
import com.welvovio.nigmax.core.parser.test.TestResult;
import com.welvovio.nigmax.core.utils.GULinks;
import com.welvovio.nigmax.core.utils.GUString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json2.JSONArray;
import org.json2.JSONException;
import org.json2.JSONObject;

/**
 * "manga_list_complete": the catalog pages ("iterator") and the mangas of a page ("add_manga").
 */
public class MangaListComplete extends BasicCompleteMethod {
	public static final String PROC = "manga_list_complete";

	private final GetIterator iterator;
	private final Map<String, ArrayList<String>> catalogUrls = new HashMap<>();
	final AddChapter addManga;

	public MangaListComplete(CustomMangaParser parser, JSONObject jproc) throws JSONException {
		super(parser, jproc);
		iterator = GetIterator.fromJson(jproc, "iterator");
		addManga = AddChapter.createAddChapter(jproc, "add_manga");
	}

	/** The page links of a category; null means "main", and an unknown one gives the first iterator. */
	public ArrayList<String> getCatalogUrls(String category) {
		if (category == null) category = "main";
		if (iterator == null) return new ArrayList<>();
		if (catalogUrls.containsKey(category)) return catalogUrls.get(category);
		GetIterator.SimpleIteratorString found = iterator.getIterators()[0];
		for (GetIterator.SimpleIteratorString it : iterator.getIterators()) {
			if (category.equals(it.getCategoryTag())) found = it;
		}
		ArrayList<String> urls = new ArrayList<>();
		if (found.iterateTo == -1 && found.appendStr == null) {
			urls.add(found.baseUrl);
		} else {
			found.reset();
			while (found.next()) urls.add(found.get());
		}
		catalogUrls.put(category, urls);
		return urls;
	}

	/** The mangas of the page at url (loaded when data is null); null when the page can't be had. */
	public ArrayList<BaseMangaItem> getMangaListComplete(String url, StringBuilder data) {
		setVarUrl(url);
		if (data == null) data = mangaParser.loadPage(url);
		if (data == null) return null;
		if (getRequest.jsonField != null) {
			JSONObject root = new JSONObject(data.toString());
			String[] fields = getRequest.jsonField.split("/");
			for (int i = 0; i < fields.length - 1; i++) root = root.getJSONObject(fields[i]);
			data = new StringBuilder(root.getString(fields[fields.length - 1]));
		}
		ArrayList<BaseMangaItem> list = new ArrayList<>();
		JSONArray skip = addManga.getSkipManga == null ? null : addManga.getSkipManga.skipByLinkContains;
		addManga.reset(data);
		nextManga:
		while (addManga.next(data)) {
			String link = addManga.getLink(data);
			String title = addManga.getTitle(data);
			if (link == null || title == null) continue;
			link = GULinks.getAbsolutTrueUrl(url, link);
			for (int i = 0; skip != null && i < skip.length(); i++) {
				if (link.contains(skip.getString(i))) continue nextManga;
			}
			BaseMangaItem item = BaseItemFabric.makeMangaItem(mangaParser);
			item.StartDate = System.currentTimeMillis();
			item.setTitle(title);
			item.setImageLink(addManga.getCover(url, data));
			item.setMangaLink(link);
			String uniq = addManga.getUniq(data);
			item.setUniq(GUString.isEmpty(uniq) ? GULinks.getPageName(link, true) : uniq);
			list.add(item);
		}
		return list;
	}

	/** Reads "testpages" catalog pages (all when absent) and checks "assert". */
	@Override
	public char test(TestResult testResult, JSONObject jproc) throws JSONException {
		if (disableTestComplete) return '\u0002';
		ArrayList<String> pages = mangaParser.getCatalogUrls();
		int testPages = Math.min(JSONHelper.getIntSafe(jproc, "testpages", pages.size()), pages.size());
		ArrayList<BaseMangaItem> list = new ArrayList<>();
		for (int i = 0; i < testPages; i++) {
			ArrayList<BaseMangaItem> page = mangaParser.getMangaListComplete(pages.get(i));
			if (page == null) {
				testResult.logln(10, "error complete url: " + pages.get(i));
				return '\0';
			}
			list.addAll(page);
		}
		JSONObject assertVal = JSONHelper.getObjectSafe(jproc, "assert");
		return assertVal == null || compareMangaItemsValues(testResult, list, assertVal, true) ? '\u0001' : '\0';
	}

	@Override
	public String getProcName() {
		return PROC;
	}
}
