package com.welvovio.nigmax.core.parser.engine;

import com.welvovio.nigmax.core.items.helpers.JSONHelper;
import com.welvovio.nigmax.core.items.manga.BaseMangaItem;
import com.welvovio.nigmax.core.parser.CustomMangaParser;
import com.welvovio.nigmax.core.parser.test.TestResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json2.JSONException;
import org.json2.JSONObject;

/**
 * "manga_search_complete": "search_link" with $query$ and $page$ (the page corrected by
 * "page_addition_by" and "page_multiply_by"); the answer is read like a catalog page.
 */
public class MangaSearchComplete extends MangaListComplete {
	public static final String PROC = "manga_search_complete";

	private final String searchPath;
	private final int pageMultiplier;
	private final int pageAddition;

	public MangaSearchComplete(CustomMangaParser parser, JSONObject jproc) throws JSONException {
		super(parser, jproc);
		searchPath = JSONHelper.getStringSafe(jproc, "search_link");
		pageMultiplier = JSONHelper.getIntSafe(jproc, "page_multiply_by", 1);
		pageAddition = JSONHelper.getIntSafe(jproc, "page_addition_by", 0);
	}

	public ArrayList<BaseMangaItem> getMangaSearchComplete(String query, int page, String encode) {
		try {
			query = URLEncoder.encode(query, encode);
		} catch (UnsupportedEncodingException ignored) {
		}
		String link = searchPath.replace("$query$", query)
				.replace("$page$", Integer.toString((page + pageAddition) * pageMultiplier));
		return getMangaListComplete(link, null);
	}

	/** Searches "query" on "page" (1 when absent) and checks "assert". */
	@Override
	public char test(TestResult testResult, JSONObject jproc) throws JSONException {
		if (disableTestComplete) return '\u0002';
		String query = JSONHelper.getStringSafe(jproc, "query");
		if (query == null) {
			testResult.logln(0, "No query to test [" + PROC + "]");
			return '\0';
		}
		ArrayList<BaseMangaItem> list = mangaParser.getMangaSearchComplete(query, JSONHelper.getIntSafe(jproc, "page", 1));
		if (list == null) {
			testResult.logln(10, "error complete url: " + searchPath);
			return '\0';
		}
		JSONObject assertVal = JSONHelper.getObjectSafe(jproc, "assert");
		return assertVal == null || compareMangaItemsValues(testResult, list, assertVal, true) ? '\u0001' : '\0';
	}

	@Override
	public String getProcName() {
		return PROC;
	}
}
