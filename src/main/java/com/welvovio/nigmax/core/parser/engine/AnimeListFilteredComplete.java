package com.welvovio.nigmax.core.parser.engine;

import com.welvovio.connectx.Connect;
import com.welvovio.nigmax.core.items.anime.BaseAnimeItem;
import com.welvovio.nigmax.core.items.helpers.JSONHelper;
import com.welvovio.nigmax.core.parser.CustomAnimeParser;
import com.welvovio.nigmax.core.parser.test.TestResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json2.JSONException;
import org.json2.JSONObject;

/**
 * "anime_filtered_complete": "filter_link" with $query$ and $page$, and the chosen filter values
 * added as its parameters; the answer is read like a catalog page.
 */
public class AnimeListFilteredComplete extends AnimeListComplete {
	public static final String PROC = "anime_filtered_complete";

	private final String filterLink;

	/** The values a user chose, by the site's parameter name. */
	public static class AnimeListFilter {
		public final Map<String, String> values = new LinkedHashMap<>();
	}

	public AnimeListFilteredComplete(CustomAnimeParser parser, JSONObject jproc) throws JSONException {
		super(parser, jproc);
		filterLink = JSONHelper.getStringSafe(jproc, "filter_link");
	}

	public ArrayList<BaseAnimeItem> getAnimeListFilteredComplete(String query, int page, AnimeListFilter filter, String encode) {
		try {
			StringBuilder link = new StringBuilder(filterLink.replace("$query$", URLEncoder.encode(query == null ? "" : query, encode))
					.replace("$page$", Integer.toString(page)));
			for (Map.Entry<String, String> value : filter.values.entrySet()) {
				Connect.addGetParam(link, value.getKey(), value.getValue());
			}
			return getAnimeListComplete(link.toString(), null, encode);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	@Override
	public char test(TestResult testResult, JSONObject jproc) throws JSONException {
		return '\u0002';
	}

	@Override
	public String getProcName() {
		return PROC;
	}
}
