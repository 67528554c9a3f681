package com.welvovio.nigmax.core.parser.engine;

import com.welvovio.connectx.Connect;
import com.welvovio.connectx.Request;
import com.welvovio.nigmax.core.items.anime.BaseAnimeItem;
import com.welvovio.nigmax.core.items.helpers.JSONHelper;
import com.welvovio.nigmax.core.parser.CustomAnimeParser;
import com.welvovio.nigmax.core.parser.test.TestResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.json2.JSONArray;
import org.json2.JSONException;
import org.json2.JSONObject;

public class AnimeSearchComplete extends AnimeListComplete {
	public static final String PROC = "anime_search_complete";

	public static boolean disableTest = false;
	private static final String POST = "POST";
	private static final String GET = "GET";
	public static final String DEFAULT_QUERY = "Naruto";
	public static final int DEFAULT_PAGE = 1;
	private String searchPath;
	private int pageMultiplier;
	private int pageAddition;
	private boolean filterWithQuery;

	private String requestType;
	private List<AuthorizationComplete.AuthValue> formData = new ArrayList<>();
	private AuthorizationComplete.AuthValue oldQueryValue;
	private AuthorizationComplete.AuthValue oldPageValue;

	public String getSearchPath() {
		return searchPath;
	}

	public AnimeSearchComplete(CustomAnimeParser parser, JSONObject jproc) throws JSONException {
		super(parser, jproc);
		searchPath = JSONHelper.getStringSafe(jproc, "search_link");
		requestType = JSONHelper.getStringSafe(jproc, "query_type", GET);
		pageMultiplier = JSONHelper.getIntSafe(jproc, "page_multiply_by", 1);
		pageAddition = JSONHelper.getIntSafe(jproc, "page_addition_by", 0);
		filterWithQuery = JSONHelper.getBooleanSafe(jproc, "filter_with_query", false);

		JSONObject jForm = JSONHelper.getObjectSafe(jproc, "form_data");
		if (jForm != null) {
			JSONArray names = jForm.names();
			for (int i = 0; i < names.length(); i++) {
				String name = names.getString(i);
				Object val = jForm.get(name);
				if (val instanceof String) {
					formData.add(new AuthorizationComplete.AuthValue(name, (String) val));
				} else if (val instanceof JSONObject) {
					formData.add(new AuthorizationComplete.AuthValue(name, (JSONObject) val));
				}
			}
		}
	}

	public ArrayList<BaseAnimeItem> getAnimeSearchComplete(String query, int page, String encode) {
		switch (requestType) {
			case GET:
				String url = getGetBuildedLink(query, page, encode);
				return filterListIfNeeded(super.getAnimeListComplete(url, null, encode), query, encode);
			case POST:
				if (oldQueryValue == null) {
					for (AuthorizationComplete.AuthValue value : formData) {
						if (value.getValue().equals("$query$")) {
							oldQueryValue = value;
						}
						if (value.getValue().equals("$page$")) {
							oldPageValue = value;
						}
					}
				}

				if (oldQueryValue != null) {
					oldQueryValue.setValue(query);
				}
				if (oldPageValue != null) {
					oldPageValue.setValue(Integer.toString(getCorrectedPage(page)));
				}
				return filterListIfNeeded(super.getAnimeListComplete(searchPath, getPostResponseData(searchPath), encode),
						query, encode);
		}
		return null;
	}

	private ArrayList<BaseAnimeItem> filterListIfNeeded(ArrayList<BaseAnimeItem> list, String query, String encoding) {
		// Обрабатываем запрос для сравнения с названиями
		if (filterWithQuery) {
			try {
				query = URLDecoder.decode(query, encoding);
			} catch (UnsupportedEncodingException ignored) {
			}
			ListIterator<BaseAnimeItem> iter = list.listIterator();
			while (iter.hasNext()) {
				BaseAnimeItem item = iter.next();

				if (!item.getTitle().toLowerCase().contains(query.toLowerCase())) {
					iter.remove();
				}
			}
			return list;
		}
		return list;
	}

	private int getCorrectedPage(int page) {
		return (page + pageAddition) * pageMultiplier;
	}

	public String getGetBuildedLink(String query, int page, String encode) {
		try {
			query = URLEncoder.encode(query, encode);
		} catch (UnsupportedEncodingException ignored) {
		}
		return searchPath.replace("$query$", query).replace("$page$", Integer.toString(getCorrectedPage(page)));
	}

	public StringBuilder getPostResponseData(String url) {
		StringBuilder result = new StringBuilder();
		try {
			if (!formData.isEmpty()) {
				Request request = Connect.custom(POST, new StringBuilder(url))
						.asChrome()
						.withFollowRedirect(false);
				for (int i = 0; i < formData.size(); i++) {
					formData.get(i).commit(request);
				}
				result = request.execute().asString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public char test(TestResult testResult, JSONObject jProc) throws JSONException {
		if (disableTest || disableTestComplete)
			return '\u0002';

		String query    = JSONHelper.getStringSafe(jProc, "query");
		int    page     = JSONHelper.getIntSafe(jProc, "page", DEFAULT_PAGE);

		if (query == null) {
			System.out.println("Не задан параметр query для тестов [" + PROC + "]");
			return '\0';
		}

		ArrayList<BaseAnimeItem> list = new ArrayList<>();

		ArrayList<BaseAnimeItem> testList = animeParser.getAnimeSearchComplete(query, page);
		if(testList == null) {
			testResult.logln(10, "error complete url: " + searchPath);
		} else {
			list.addAll(testList);
		}

		JSONObject assertVal = JSONHelper.getObjectSafe(jProc, "assert");

		if(assertVal != null && !compareAnimeItemsValues(testResult, list, assertVal, true)) {
			return '\0';
		}
		return '\u0001';
	}

	@Override
	public String getProcName() {
		return PROC;
	}
}
