package com.welvovio.nigmax.core.parser.engine;

import com.welvovio.nigmax.core.items.anime.BaseEpisodeItem;
import com.welvovio.nigmax.core.items.anime.EpisodeItem;
import com.welvovio.nigmax.core.items.helpers.JSONHelper;
import com.welvovio.nigmax.core.parser.CustomAnimeParser;
import com.welvovio.nigmax.core.parser.test.TestResult;
import com.welvovio.nigmax.core.utils.GULinks;

import java.util.HashMap;

import org.json2.JSONException;
import org.json2.JSONObject;

/**
 * "episode_complete": the video-host pages an episode page points at ("add_video": link, the
 * host's name as title, and the translation's type and translator), the "headers" those hosts want, and
 * "find_form_data_for".
 */
public class EpisodeComplete extends BasicCompleteMethod {
	public static final String PROC = "episode_complete";

	private final AddEpisode addVideo;
	private final HashMap<String, String> headers;
	private final String findFormDataFor;

	public EpisodeComplete(CustomAnimeParser parser, JSONObject json) throws JSONException {
		super(parser, json);
		addVideo = AddEpisode.createAddEpisode(json, "add_video");
		headers = JSONHelper.getMapSafe(json, "headers");
		findFormDataFor = JSONHelper.getStringSafe(json, "find_form_data_for");
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public String getFindFormDataFor() {
		return findFormDataFor;
	}

	/** The episode's sources replace its old ones; false when the page points at no host. */
	public boolean getEpisodeComplete(StringBuilder s, BaseEpisodeItem episode, String link) {
		setVarUrl(link);
		episode.clearEpisodes();
		addVideo.reset(s);
		while (addVideo.next(s)) {
			String video = addVideo.getLink(s);
			if (video == null) continue;
			EpisodeItem item = new EpisodeItem();
			item.setTitle(addVideo.getTitle(s));
			item.setLink(GULinks.getAbsolutTrueUrl(link, video));
			item.detectService(item.getLink());
			item.setTranslationType(addVideo.getTranslationType(s));
			item.setTranslator(addVideo.getTranslator(s));
			episode.addEpisode(item);
		}
		return !episode.getEpisodes().isEmpty();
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
