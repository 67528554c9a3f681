package com.welvovio.nigmax.core.parser.engine;

import com.welvovio.nigmax.core.items.helpers.JSONHelper;
import com.welvovio.nigmax.core.parser.CustomMangaParser;
import com.welvovio.nigmax.core.parser.test.TestResult;
import com.welvovio.nigmax.core.utils.GULinks;

import org.json2.JSONException;
import org.json2.JSONObject;

/**
 * "page_complete": the image of a page ("image"), and the link of a spread's second half
 * ("second_half" corrections of the page link).
 */
public class PageComplete extends BasicCompleteMethod {
	public static final String PROC = "page_complete";

	private final GetString image;
	private final ReplacerString[] secondHalf;

	public PageComplete(CustomMangaParser parser, JSONObject json) throws JSONException {
		super(parser, json);
		image = GetString.createString(json, "image");
		secondHalf = ReplacerString.createCorrectionArray(json, "second_half");
	}

	/** The absolute image link of the page, or null. */
	public String getPageImageFromString(StringBuilder s, String pageUri) {
		setVarUrl(pageUri);
		String link = image == null ? null : image.getValue(s, 0);
		return link == null ? null : GULinks.getAbsolutTrueUrl(pageUri, link);
	}

	/** The first correction that applies, or null. */
	public String getPageItemSecondHalf(String pageUrl) {
		for (int i = 0; secondHalf != null && i < secondHalf.length; i++) {
			String link = secondHalf[i].replaceIfNeeded(pageUrl);
			if (link != null) return link;
		}
		return null;
	}

	/** Reads the page at "link" and checks its "image". */
	@Override
	public char test(TestResult result, JSONObject json) throws JSONException {
		if (disableTestComplete) return '\u0002';
		String link = json.getString("link");
		StringBuilder page = mangaParser.loadPage(link);
		String found = page == null ? null : getPageImageFromString(page, link);
		String expected = JSONHelper.getStringSafe(json, "image", "@.");
		if (found == null || !compareValues(expected, found)) {
			result.logFailDetails("Assert image wrong!", expected, found);
			return '\0';
		}
		return '\u0001';
	}

	@Override
	public String getProcName() {
		return PROC;
	}
}
