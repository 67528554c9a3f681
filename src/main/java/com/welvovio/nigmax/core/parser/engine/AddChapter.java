/*
 * Walks a page's text to find repeated chapter entries. reset fixes a search window between
 * optional start and end markers, each call to next moves a shared cursor to the next occurrence
 * of the next pattern, and the getters read link, title and other values relative to that cursor.
 * Callers must call reset before next, and read values only after next returns true, since every
 * getter uses the same index. Log lines print only when details is set.
 */
package com.welvovio.nigmax.core.parser.engine;

import com.welvovio.nigmax.core.items.helpers.JSONHelper;
import com.welvovio.nigmax.core.utils.GULinks;
import com.welvovio.nigmax.core.utils.GUString;

import java.util.HashMap;

import org.json2.JSONException;
import org.json2.JSONObject;

public class AddChapter {
	/**
	 * Cursor into the text; it turns negative once next finds no further match, and every later
	 * call to next then returns false.
	 */
	int index = 0;
	private int start = 0;
	private int end = 0;
	private HashMap<String, String> headers;
	private GetDetect getStart;
	private GetDetect getNext;
	private GetDetect getEnd;
	private GetString getLink;
	private GetString getTitle;
	private GetString getAdditionalTitle;
	private GetString getUniq;
	private GetString getCover;
	GetArrayString getSkipManga;
	GetArrayString chaptersCount;
	public boolean isEbook;
	public boolean details;
	/**
	 * Cached length of the next pattern, used to step past the previous match.
	 */
	private int getNextLen;
	/**
	 * Marks that a search has run, so a match found at position 0 is still stepped over on the
	 * following call.
	 */
	private boolean searched;

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	/**
	 * Returns null when json is null or the named key is missing; a JSONException raised while
	 * building is printed and also gives null.
	 */
	public static AddChapter createAddChapter(final JSONObject json, final String name) throws JSONException {
		if (json == null) {
			return null;
		}
	    try {
			final JSONObject addChapterJson = JSONHelper.getObjectSafe(json, name);
			if (addChapterJson == null) {
				return null;
			}
			return new AddChapter(addChapterJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return null;
	}
	
	/**
	 * The next detector is required, since its pattern length is read at the end of construction.
	 */
	AddChapter(final JSONObject json) throws JSONException {
		headers = JSONHelper.getMapSafe(json, "headers");
		getStart = GetDetect.createDetect(json, "start");
		getNext = GetDetect.createDetect(json, "next");
		getEnd = GetDetect.createDetect(json, "end");
		getLink = GetString.createString(json, "link");
		getTitle = GetString.createString(json, "title");
		getAdditionalTitle = GetString.createString(json, "additional_title");
		getUniq = GetString.createString(json, "uniq");
		getCover = GetString.createString(json, "cover");
		getSkipManga = GetArrayString.createArrayString(json, "skipmanga");
		chaptersCount = GetArrayString.createArrayString(json, "chapters_count");
		isEbook = JSONHelper.getBooleanSafe(json, "is_ebook", false);
		// Passing the field itself as default makes details false when the key is absent.
		details = JSONHelper.getBooleanSafe(json, "details", details);
		getNextLen = getNext.pattern.length(); 
	}

	/**
	 * Without markers the window is the whole text. The end marker is searched from start + 1, so
	 * a start found at 40 makes the end search begin at 41.
	 */
	public void reset(final StringBuilder s) {
		start = 0;
		end = s.length();
		if (getStart != null) {
			start = getStart.getIndex(s);
			log("[add_chapter.reset][start]", getStart.pattern + " " + start);
		}
		if (getEnd != null) {
			end = getEnd.getIndex(s, start + 1);
			log("[add_chapter.reset][end]", getEnd.pattern + " " + end);
		}
		index = start;
		searched = false;
	}
	
	public boolean next(final StringBuilder s) {
		if (index < 0) {
			return false;
		}
		// Example with a next pattern of length 5: the first call from index 0 searches from 0; a
		// match at 120 makes the next call search from 125, so the same match is not found twice.
		// When reset set index to a start marker above 0, the first call also skips 5 characters
		// from there.
		if (index > 0 || searched) { // need for loop (prev_index=next_index+next_len)
			index += getNextLen;
		}
		searched = true;
		index = getNext.getIndex(s, index);
		logNext(s);
		// A match found past end returns false even though index keeps that position.
		return index >= 0 && index <= end;
	}

	public String getLink(final StringBuilder s) {
		String link = getLink.getValue(s, index);
		log("[add_chapter.link]", link);
		return link;
	}
	
	public String getTitle(final StringBuilder s) {
		String title = getTitle.getValue(s, index);
		log("[add_chapter.title]", title);
		return title;
	}

	public String getAdditionalTitle(final StringBuilder s) {
		if (getAdditionalTitle == null) {
			return null;
		}
		String additionalTitle = getAdditionalTitle.getValue(s, index);
		log("[add_chapter.additional_title]", additionalTitle);
		return additionalTitle;
	}
	
	public String getUniq(final StringBuilder s) {
		if (getUniq == null) {
			return null;
		}
		String uniq = getUniq.getValue(s, index);
		log("[add_chapter.uniq]", uniq);
		return uniq;
	}

	public String getCover(final String siteUrl, final StringBuilder s) {
		if (getCover == null) {
			return null;
		}
		String cover = getCover.getValue(s, index);
		// Only a non-empty cover is resolved to an absolute URL against siteUrl; null or empty is
		// returned as it is.
		if (GUString.isNotEmpty(cover)) {
			cover = GULinks.getAbsolutTrueUrl(siteUrl, cover);
		}
		log("[add_chapter.cover]", cover);
		return cover;
	}
	
	private void log(final String name, final String value) {
		if (details) {
			System.out.println(name + value);
		}
	}

	private void logNext(final StringBuilder s) {
		if (details) {
			if (index >= 0) {
				// Shows up to 100 characters from the cursor, with an ellipsis when more text
				// follows.
				final String detect = ((index + 100) < s.length()) ? (s.substring(index, index + 100) + "...") : s
						.substring(index);
				log("[add_chapter.next]", index + " " + detect);
			} else {
				log("[add_chapter.next][end]", getNext.pattern);
			}
		}
	}
}
