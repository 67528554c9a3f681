package com.welvovio.nigmax.core.parser.engine;

import com.welvovio.nigmax.core.items.content.BaseContentServiceItem;
import com.welvovio.nigmax.core.items.content.model.ContentServiceConfig;
import com.welvovio.nigmax.core.items.content.model.LinkItem;
import com.welvovio.nigmax.core.items.helpers.JSONHelper;
import com.welvovio.nigmax.core.parser.ContentServiceParser;
import com.welvovio.nigmax.core.parser.test.TestResult;
import com.welvovio.nigmax.core.utils.GULinks;
import com.welvovio.nigmax.core.utils.GUString;
import com.welvovio.nigmax.core.utils.GUType;

import java.util.HashMap;

import org.json2.JSONException;
import org.json2.JSONObject;

/**
 * "content_service_complete": a video host's page and its quality links ("add_link": the link, and
 * the quality as title). A host that makes the viewer wait ("wait": milliseconds) is waited for,
 * and the callback told. The WebView keys say how a host that needs its scripts run is pre-parsed.
 */
public class ContentServiceComplete extends BasicCompleteMethod {
	public static final String PROC = "content_service_complete";

	/** Told how long the host makes the viewer wait before its links are given. */
	public interface Callback {
		void onNeedWait(int ms);
	}

	public boolean preParseInWebView;
	public boolean isConcatAsGet;
	public String linkConcat;
	public String interceptString;
	public String interceptBodyReplace;
	public String interceptBodyReplaceTo;
	public String setMainLinkIfContains;
	public String noParsingIfMainLinkContains;
	public int expectedResults;
	public int maxRequestsBetweenParseIterations;
	public HashMap<String, String> videoHeadersMap;
	private final AddEpisode addLink;
	private final GetString waitMs;

	public ContentServiceComplete(ContentServiceParser parser, JSONObject json) throws JSONException {
		super(parser, json);
		preParseInWebView = JSONHelper.getBooleanSafe(json, "pre_parse_in_webview", false);
		isConcatAsGet = JSONHelper.getBooleanSafe(json, "concat_as_get", false);
		linkConcat = JSONHelper.getStringSafe(json, "link_concat");
		interceptString = JSONHelper.getStringSafe(json, "intercept_string");
		interceptBodyReplace = JSONHelper.getStringSafe(json, "intercept_body_replace");
		interceptBodyReplaceTo = JSONHelper.getStringSafe(json, "intercept_body_replace_to");
		setMainLinkIfContains = JSONHelper.getStringSafe(json, "set_main_link_if_contains");
		noParsingIfMainLinkContains = JSONHelper.getStringSafe(json, "no_parsing_if_main_link_contains");
		expectedResults = JSONHelper.getIntSafe(json, "expected_results", 1);
		maxRequestsBetweenParseIterations = JSONHelper.getIntSafe(json, "max_requests_between_parse_iterations", 10);
		videoHeadersMap = JSONHelper.getMapSafe(json, "video_headers");
		addLink = AddEpisode.createAddEpisode(json, "add_link");
		waitMs = GetString.createString(json, "wait");
	}

	/** The item's quality links from its host page; false when the page gives none. */
	public boolean getContentServiceComplete(BaseContentServiceItem item, ContentServiceConfig config, Callback callback) {
		String link = item.getContentServiceLink();
		setVarUrl(link);
		StringBuilder s = contentParser.loadPage(link, config.getHeaders());
		if (s == null) return false;
		int wait = waitMs == null ? 0 : GUType.getIntDef(waitMs.getValue(s, 0), 0);
		if (wait > 0) {
			if (callback != null) callback.onNeedWait(wait);
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				return false;
			}
		}
		addLink.reset(s);
		while (addLink.next(s)) {
			String video = addLink.getLink(s);
			if (video != null) {
				item.getContentLinks().add(new LinkItem(GUString.fromHtmlToString(addLink.getTitle(s)).trim(),
						GULinks.getAbsolutTrueUrl(link, video), true));
			}
		}
		return item.isHasLinks();
	}

	@Override
	public char test(TestResult result, JSONObject json) throws JSONException {
		return '\u0002';
	}

	@Override
	public String getProcName() {
		return PROC;
	}
}
