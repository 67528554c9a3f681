/*
 * Builds a parser from a JSON template file: the static factory reads the file and hashes its
 * text, and the constructor fills base fields before setFromJSON reads template keys into settings
 * and into section objects for search, list, manga, chapter and page, each registered through
 * getCompleteMethods(). The configuration counts as usable only when a non-empty manga section and
 * a chapter section exist, and only then is the optional test section loaded. Later requests for
 * catalogs, search, manga, chapters and pages are forwarded to the matching section object. Static
 * debug paths can dump the raw text of each response before it is parsed.
 */
package com.welvovio.nigmax.core.parser;

import com.welvovio.connectx.Authorization;
import com.welvovio.nigmax.core.items.helpers.JSONHelper;
import com.welvovio.nigmax.core.items.manga.BaseChapterItem;
import com.welvovio.nigmax.core.items.manga.BaseMangaItem;
import com.welvovio.nigmax.core.parser.engine.AuthorizationComplete;
import com.welvovio.nigmax.core.parser.engine.BasicCompleteMethod;
import com.welvovio.nigmax.core.parser.engine.ChapterComplete;
import com.welvovio.nigmax.core.parser.engine.EngineSettings;
import com.welvovio.nigmax.core.parser.engine.MangaComplete;
import com.welvovio.nigmax.core.parser.engine.MangaListComplete;
import com.welvovio.nigmax.core.parser.engine.MangaSearchComplete;
import com.welvovio.nigmax.core.parser.engine.PageComplete;
import com.welvovio.nigmax.core.parser.test.CustomMangaParserTest;
import com.welvovio.nigmax.core.utils.GUFiles;
import com.welvovio.nigmax.core.utils.GUString;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json2.JSONArray;
import org.json2.JSONException;
import org.json2.JSONObject;

public class CustomMangaParser extends ParserClass {
	private String lang;
	public String encoding;
	public String selfUri;
	public String catalogUri;
	public int version;
	public String iconUri;
	public String authorName;
	public String authorEmail;
	public boolean chaptersOrder;
	public boolean allowUpdate;
	public String hash;
	
	/**
	 * Returns null when JSONHelper yields no object for the file; otherwise the GUString.md5Hex
	 * value of the whole file text becomes the hash, so any edit to the template changes it.
	 */
	public static CustomMangaParser fromFile(final File file, final ParserType parserType) throws IOException, JSONException {
		final JSONObject json = JSONHelper.fromFile(file);
		if (json == null) {
			System.err.println("Can't find file template: " + file.getName());
			return null;
		}
		
		final String hash = GUString.md5Hex(GUFiles.getStringFromFile(file));
		return new CustomMangaParser(file, hash, json, parserType);
	}
	
	/**
	 * Title, folder, host and id are read from the template root, with id defaulting to 0. The
	 * configuration stays marked not ok until setFromJSON decides.
	 */
	public CustomMangaParser(final File file, final String hash, final JSONObject json, final ParserType parserType) throws JSONException {
		super(JSONHelper.getStringSafe(json, "title"), JSONHelper.getStringSafe(json, "folder"), JSONHelper.getStringSafe(json, "host"), JSONHelper.getLongSafe(json, "id", 0L), 0);
		setConfigurationOk(false);
		this.parserType = parserType;
		setParserContentType(json);
		// Must exist before setFromJSON, because initFromJson appends each parsed section through
		// getCompleteMethods().
		completeMethods = new ArrayList<>();
		filename = file.getName();
		// These defaults are set before setFromJSON so that template keys can override them.
		allowUpdate = true;
		chaptersOrder = true;
		iconUri = null;
		this.hash = hash;
		// Swaps the .json part of the name, so mint.json gives mint.p here and mint.log below;
		// replace changes every occurrence, not only the suffix.
		dumpFilename = filename.replace(".json", ".p");
		logFilename = filename.replace(".json", ".log");
		filePath = file.getPath();
		setFromJSON(json);
	}

	/**
	 * If the configuration is not ok, prints which of the manga, chapter and page sections are
	 * missing and returns false. Otherwise a missing name or language only prints a warning and
	 * true is returned.
	 */
	private boolean configChecking() throws JSONException {
		if (!isConfigurationOk()) {
			if (mangaComplete == null || mangaComplete.empty()) {
				System.out.println("Error! Configuration is broken, manga_complete is undefined!");
			}
			if (chapterComplete == null) {
				System.out.println("Error! Configuration is broken, chapter_complete is undefined!");
			}
			if (pageComplete == null) {
				System.out.println("Error! Configuration is broken, page_complete is undefined!");
			}
			return false;
		}
		if (names == null) {
			System.out.println(String.format("Warning! Configuration \"%s\" incomplete! Please set field \"name\"", title));
		}
		if (lang == null) {
			System.out.println(String.format("Warning! Configuration \"%s\" incomplete! Please set field \"lang\"", title));
		}
		return true;
	}
	
	/**
	 * Order matters: initFromJson must build the section objects before the ok flag tests them,
	 * and the tester is created only after configChecking passes, so a broken template gets no
	 * tester.
	 */
	private void setFromJSON(final JSONObject json) throws JSONException {
		initFromJson(json);
		// A page section is not part of this test, so a template without page_complete can still
		// count as ok.
		setConfigurationOk(mangaComplete != null && !mangaComplete.empty() && chapterComplete != null);
		names = JSONHelper.getStringArray(json, "name");
		allowUpdate = JSONHelper.getBooleanSafe(json, "allow_update", true);
		if (!allowUpdate) {
			System.out.println("Warning! " + title + " allowUpdate=false");
		}
		if (!configChecking()) {
			return;
		}

		initTest(json);
	}

	private void initTest(final JSONObject json) throws JSONException {
		// The test key is optional; without it tester is left unset.
		final JSONArray jsonArray = JSONHelper.getArraySafe(json, "test");
		if (jsonArray != null) {
			tester = new CustomMangaParserTest(this, jsonArray);
		}
	}

	/**
	 * Where a default is passed it is the field's current value, so a missing key keeps what the
	 * field already held, as with version, the flags, lang, encoding and chaptersOrder.
	 */
	private void initFromJson(final JSONObject json) throws JSONException {
		version = JSONHelper.getIntSafe(json, "version", version);
		selfUri = JSONHelper.getStringSafe(json, "self_link");
		catalogUri = JSONHelper.getStringSafe(json, "catalog_link");
		iconUri = JSONHelper.getStringSafe(json, "icon_link");
		publicCatalog = JSONHelper.getStringSafe(json, "public_link");
		isPaid = JSONHelper.getBooleanSafe(json, "is_paid", isPaid);
		isAdultContent = JSONHelper.getBooleanSafe(json, "is_mature", isAdultContent);
		unlocked = JSONHelper.getBooleanSafe(json, "unlocked", unlocked);
		isHidden = JSONHelper.getBooleanSafe(json, "hidden", isHidden);
		deleted = JSONHelper.getBooleanSafe(json, "deleted", deleted);
		deletedMessage = JSONHelper.getStringSafe(json, "deleted_message");
		lang = JSONHelper.getStringSafe(json, "language", lang);
		encoding = JSONHelper.getStringSafe(json, "encoding", encoding);
		// Derives a directory name from the title only when none is set yet.
		if (directoryName == null) {
			directoryName = GUFiles.createValidFileName(title);
		}
	    final JSONObject authorJson = JSONHelper.getObjectSafe(json, "author");
	    if (authorJson != null) {
	    	authorName = JSONHelper.getStringSafe(authorJson, "name");
	    	authorEmail = JSONHelper.getStringSafe(authorJson, "email");
	    }
	    chaptersOrder = JSONHelper.getBooleanSafe(json, "chapters_order", chaptersOrder);

	    // Defaults to an empty object, so EngineSettings always receives a JSON object even when
	    // the key is absent.
	    final JSONObject engineSettingsJson = JSONHelper.getObjectSafe(json, "engine_settings", new JSONObject("{}"));
	    final JSONObject authorizationCompleteJson = JSONHelper.getObjectSafe(json, "authorization_complete", null);
	    final JSONObject mangaSearchCompleteJson = JSONHelper.getObjectSafe(json, "manga_search_complete", null);
		final JSONObject mangaListCompleteJson = JSONHelper.getObjectSafe(json, "manga_list_complete", null);
	    // manga_complete settings are read from the root object
	    final JSONObject mangaCompleteJson = json;
	    final JSONObject chapterCompleteJson = JSONHelper.getObjectSafe(json, "chapter_complete", null);
	    final JSONObject pageCompleteJson = JSONHelper.getObjectSafe(json, "page_complete", null);

		engineSettings = new EngineSettings(engineSettingsJson);
		// The authorization section is kept apart and is not added to the complete-method list.
		if (authorizationCompleteJson != null) {
			authorizationComplete = new AuthorizationComplete(this, authorizationCompleteJson);
		}
		// Registration order is search, list, manga, chapter, page; getCompleteMethod returns the
		// first entry whose proc name matches.
		if (mangaSearchCompleteJson != null) {
			mangaSearchComplete = new MangaSearchComplete(this, mangaSearchCompleteJson);
			getCompleteMethods().add(mangaSearchComplete);
		}
		if(mangaListCompleteJson != null) {
	    	mangaListComplete = new MangaListComplete(this, mangaListCompleteJson);
			getCompleteMethods().add(mangaListComplete);
		}
		// Always created from the root object, so it is always registered; whether it holds
		// anything is judged later by empty().
		mangaComplete = new MangaComplete(this, mangaCompleteJson);
		getCompleteMethods().add(mangaComplete);
		if (chapterCompleteJson != null) {
			chapterComplete = new ChapterComplete(this, chapterCompleteJson);
			getCompleteMethods().add(chapterComplete);
		}
		if (pageCompleteJson != null) {
			pageComplete = new PageComplete(this, pageCompleteJson);
			getCompleteMethods().add(pageComplete);
		}
	}
	
	@Override
	public String getIconUrl() {
		// Without an icon_link key the URL is built from the template file name with .png in place
		// of .json.
		if (iconUri != null) {
			return iconUri;
		}
		return "http://account.parserhost.example/images/icons/" + filename.replace(".json", ".png");
	}

	@Override
	public String getCatalogUrl() {
		// Without a catalog_link key the default URL ends in the dump file name, for example
		// mint.p for mint.json.
		if (catalogUri != null) {
			return catalogUri;
		}
		return "http://catalogs.parserhost.example/proto/" + dumpFilename;
	}

	@Override
	public String getLanguageRaw() {
		return lang;
	}

	@Override
	public String getEncoding() {
		// Falls back to UTF-8 when the template sets no encoding.
		return (encoding != null) ? encoding : "UTF-8";
	}

	@Override
	public Authorization getAuthorization() {
		// An authorization section from the template takes precedence over the inherited behavior.
		if (authorizationComplete != null) {
			return authorizationComplete;
		}
		return super.getAuthorization();
	}
	
	@Override
	public BasicCompleteMethod getCompleteMethod(String procName) {
		for(int i = 0; i < getCompleteMethods().size(); i++) {
			BasicCompleteMethod basicCompleteMethod = getCompleteMethods().get(i);
			if (basicCompleteMethod.getProcName().equals(procName)) {
				return basicCompleteMethod;
			}
		}
		return null;
	}

	@Override
	public ArrayList<String> getCatalogUrls() {
		// Returns null when the template has no manga_list_complete section; otherwise passes a
		// null file name on.
		if (mangaListComplete == null) {
			return null;
		}
		return mangaListComplete.getCatalogUrls(null);
	}

	@Override
	public ArrayList<String> getCatalogUrls(String fileName) {
		if (mangaListComplete == null) {
			return null;
		}
		return mangaListComplete.getCatalogUrls(fileName);
	}
	
	/**
	 * Static, so a path set here applies to every parser instance; when set, each raw response
	 * text is written to that file before parsing.
	 */
	public static String debugSaveMangaComplete = null, debugSaveChapterComplete = null, debugSavePageComplete = null;

	@Override
	protected Boolean getMangaCompleteFromString(final BaseMangaItem manga, final StringBuilder s, final ArrayList<String> errorList) {
		if (debugSaveMangaComplete != null) {
			GUFiles.saveToFile(new File(debugSaveMangaComplete), s, true);
		}
		return getMangaComplete(s, manga, errorList);
	}

	@Override
	public ArrayList<BaseMangaItem> getMangaSearchComplete(final String query, final int page) {
		// Passes getEncoding(), so search requests use UTF-8 unless the template sets an encoding.
		return mangaSearchComplete.getMangaSearchComplete(query, page, getEncoding());
	}

	@Override
	public ArrayList<BaseMangaItem> getMangaListComplete(final String fileLink) {
		// The second argument is always null from this entry point.
		return mangaListComplete.getMangaListComplete(fileLink, null);
	}

	/**
	 * Delegates to the manga section, which is always present once the constructor has run.
	 */
	public Boolean getMangaComplete(final StringBuilder s, final BaseMangaItem manga, final ArrayList<String> errorList) {
		return mangaComplete.getMangaComplete(s, manga, errorList);
	}

	@Override
	public boolean getChapterCompleteFromString(final BaseChapterItem chapter, final StringBuilder s) {
		if (debugSaveChapterComplete != null) {
			GUFiles.saveToFile(new File(debugSaveChapterComplete), s, true);
		}
		// The raw text is dumped first, so the debug file holds exactly what the chapter section
		// parses.
		return chapterComplete.getChapterCompleteFromString(chapter, s);
	}

	@Override
	protected String getPageImageFromString(final StringBuilder s, final String chapterUri) {
		if (debugSavePageComplete != null) {
			GUFiles.saveToFile(new File(debugSavePageComplete), s, true);
		}
		// The chapter URI is passed with the text so the page section can resolve the image
		// relative to it.
		return pageComplete.getPageImageFromString(s, chapterUri);
	}

	@Override
	public String getPageItemSecondHalf(final String pageUrl) {
		// Delegates entirely to the page section.
		return pageComplete.getPageItemSecondHalf(pageUrl);
	}
}
