/*
 * Holds the parser a procedure belongs to and checks parsed manga, anime and content-service
 * results against JSON test assertions. The constructor binds each instance to one of three parser
 * kinds. The JSON constructors also read a details flag and build a GetRequest. Subclasses supply
 * getProcName and test. A test can use the compare* methods: list checks look for each expected
 * entry among the actual items, item checks read each asserted key through a get*Value accessor,
 * and every scalar check ends in compareValues. setVarUrl writes a URL's parts into the shared
 * GetEnvironment together with a preference prefix built from this parser's id.
 */
package com.welvovio.nigmax.core.parser.engine;

import com.welvovio.nigmax.core.items.anime.BaseAnimeItem;
import com.welvovio.nigmax.core.items.anime.BaseEpisodeItem;
import com.welvovio.nigmax.core.items.anime.BaseSeasonItem;
import com.welvovio.nigmax.core.items.anime.BaseTranslationItem;
import com.welvovio.nigmax.core.items.content.BaseContentServiceItem;
import com.welvovio.nigmax.core.items.content.model.LinkItem;
import com.welvovio.nigmax.core.items.helpers.JSONHelper;
import com.welvovio.nigmax.core.items.manga.BaseChapterItem;
import com.welvovio.nigmax.core.items.manga.BaseMangaItem;
import com.welvovio.nigmax.core.items.manga.PageItem;
import com.welvovio.nigmax.core.parser.ContentServiceParser;
import com.welvovio.nigmax.core.parser.CustomAnimeParser;
import com.welvovio.nigmax.core.parser.CustomMangaParser;
import com.welvovio.nigmax.core.parser.test.TestResult;
import com.welvovio.nigmax.core.utils.GUFiles;
import com.welvovio.nigmax.core.utils.GULinks;
import com.welvovio.nigmax.core.utils.GUType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json2.JSONArray;
import org.json2.JSONException;
import org.json2.JSONObject;

public abstract class BasicCompleteMethod {
    /**
     * Names of the environment variables that setVarUrl fills from the parts of a URL.
     */
    private static final String VAR_URL = "url";
    private static final String VAR_HOST = "host";
    private static final String VAR_PATH = "path";
    private static final String VAR_PAGE = "page";
    private static final String VAR_PARAMS = "params";
    private static final String VAR_PAGENAME = "pagename";

    /**
     * Each constructor sets exactly one of contentParser, animeParser and mangaParser, and the
     * other two stay null. Code that reads one of them, such as getPageValue for "image2", needs
     * an instance built with the matching constructor.
     */
    ContentServiceParser contentParser;
    CustomMangaParser mangaParser;
    CustomAnimeParser animeParser;
    /**
     * Starts false. The JSON constructors replace it with the "details" entry and fall back to
     * false when that entry cannot be read.
     */
    boolean details;
    public boolean disableTestComplete;
    /**
     * Every constructor copies this from its engine, and setVarUrl uses it to build the "auth"
     * preference prefix.
     */
    private long parserId = 0;
    /**
     * Only the three JSON constructors create this, so it stays null after the engine-only
     * constructors.
     */
    public GetRequest getRequest;

    BasicCompleteMethod(ContentServiceParser engine)
    {
        this.contentParser = engine;
        this.parserId = engine.getParserId();
    }

    BasicCompleteMethod(ContentServiceParser engine, JSONObject json) throws JSONException
    {
        this.contentParser = engine;

        // The fallback passed here is the field's current value, which is still false at this
        // point.
        this.details = JSONHelper.getBooleanSafe(json, "details", this.details);
        this.getRequest = new GetRequest(json);

        this.parserId = engine.getParserId();
    }

    BasicCompleteMethod(CustomAnimeParser engine)
    {
        this.animeParser = engine;
        this.parserId = engine.getParserId();
    }

    BasicCompleteMethod(CustomAnimeParser engine, JSONObject json) throws JSONException
    {
        this.animeParser = engine;

        this.details = JSONHelper.getBooleanSafe(json, "details", this.details);
        this.getRequest = new GetRequest(json);
        this.parserId = engine.getParserId();
    }

    BasicCompleteMethod(CustomMangaParser engine)
    {
        this.mangaParser = engine;
        parserId = engine.getParserId();
    }

    BasicCompleteMethod(CustomMangaParser engine, JSONObject json) throws JSONException
    {
        this.mangaParser = engine;
        this.details = JSONHelper.getBooleanSafe(json, "details", this.details);
        this.getRequest = new GetRequest(json);

        this.parserId = engine.getParserId();
    }

    public abstract String getProcName();
    /**
     * Does nothing by default; begin and end can be overridden by subclasses.
     */
    public void begin()
    {

    }

    public void end()
    {

    }


    public abstract char test(TestResult result, JSONObject json) throws JSONException;

    /**
     * Returns the key followed by each distinct variant produced by applying the replacements in
     * order, each one to the latest accepted result. For example, with key "a", a first
     * replacement turning "a" into "b" and a second turning "b" into "c", the result is [a, b, c].
     * With a null array the list holds only the key.
     */
    protected List<String> getLinksAfterCorrection(ReplacerString[] replacements, String key)
    {
        List<String> output = new ArrayList<>();

        // The uncorrected key always comes first, so callers can try it before any variant.
        output.add(key);

        if (replacements == null)
            return output;

        String value = key;
        for (ReplacerString replacement : replacements) {
            String result = replacement.replaceIfNeeded(value);
            // A null result or one already in the list is skipped. The chain then continues from
            // the last accepted value, not from the rejected one.
            if (result != null && !output.contains(result)) {
                output.add(result);
                value = result;
            }
        }
        return output;
    }

    /**
     * Each call overwrites the URL variables left by the previous call in the shared
     * GetEnvironment.getEnvironment.
     */
    protected void setVarUrl(String url)
    {
        // The page name is computed once and reused for both the "page" variable and, through
        // GUFiles.getFileName, the "pagename" variable.
        String page = GULinks.getPageName(url, true);
        GetEnvironment.getEnvironment.setVar(VAR_URL, url);
        GetEnvironment.getEnvironment.setVar(VAR_HOST, GULinks.getUrlHostName(url));
        GetEnvironment.getEnvironment.setVar(VAR_PATH, GULinks.getPath(url));
        GetEnvironment.getEnvironment.setVar(VAR_PAGE, page);
        GetEnvironment.getEnvironment.setVar(VAR_PARAMS, GULinks.getUrlParams(url));
        GetEnvironment.getEnvironment.setVar(VAR_PAGENAME, GUFiles.getFileName(page));

        // The prefix is the parser id followed by ".auth.", for example "12.auth." for parser id
        // 12.
        GetEnvironment.getEnvironment.setPrefPrefix(parserId + ".auth.");
    }

    /**
     * Builds AddEpisodeFunc objects from the entry under key. A single object gives a one-element
     * array, and an array of three objects gives three functions in the same order. Any other
     * value, including a missing entry, gives null.
     */
    public AddEpisodeFunc[] createAddEpisodeFuncs(CustomAnimeParser parser, JSONObject json, String key)
    {
        Object arr = JSONHelper.get(json, key);
        if (arr instanceof JSONObject)
            return new AddEpisodeFunc[]{new AddEpisodeFunc((JSONObject)arr)};
        else if(arr instanceof JSONArray) {
            AddEpisodeFunc[] out = new AddEpisodeFunc[((JSONArray)arr).length()];
            for (int i = 0; i < ((JSONArray)arr).length(); i++) {
                out[i] = new AddEpisodeFunc(((JSONArray)arr).getJSONObject(i));

            }
            return out;
        } else
            return null;
    }

    /**
     * Checks a list of parsed manga against assertions. Only the keys "mangas" and "mangas_count"
     * are accepted, and any other key fails as an unknown assert. Returns false at the first
     * failure and logs it only when writeErrors is true.
     */
    boolean compareMangaItemsValues(TestResult result, List<BaseMangaItem> items, JSONObject jsonAssert,
                                    boolean writeErrors)
            throws JSONException
    {
        for (int i = 0; i < jsonAssert.names().length(); i++) {
            final String key = jsonAssert.names().getString(i);

            if ("mangas".equals(key)) {
                JSONArray listMangas = JSONHelper.getArraySafe(jsonAssert, "mangas");
                for (int j = 0; j < listMangas.length(); j++) {
                    JSONObject jsonManga = listMangas.getJSONObject(j);

                    // Every expected manga entry must carry a "link", because getString is called
                    // on it without a fallback.
                    final String link = jsonManga.getString("link");

                    boolean eqMangaObj = false;
                    for (BaseMangaItem mangaObj : items) {
                        final boolean findedMangaLink = mangaObj.getMangaLink().equalsIgnoreCase(link);

                        // The nested comparison runs with writeErrors false, so failed tries
                        // against non-matching items log nothing. Only the single summary message
                        // below is written.
                        final boolean eqCurMangaItem = compareMangaValues(result, mangaObj, jsonManga, false);
                        if (eqCurMangaItem) {
                            eqMangaObj = true;
                            break;
                        }

                        // This check follows the full comparison. An item with the same link
                        // (ignoring case) that does not fully match ends the whole check with
                        // false, even if a later item would have matched.
                        if (findedMangaLink) {
                            if (writeErrors) result.logFailDetails("Manga not equals!",
                                    jsonManga.toString(),
                                    "title: " + mangaObj.Title + ", link: " + mangaObj.getMangaLink() + ", uniq: " + mangaObj.Uniq);
                            return false;
                        }
                    }

                    // Reached when no item matched and none shared the link, so the expected manga
                    // is missing from the list.
                    if (!eqMangaObj) {
                        if (writeErrors) result.logFailDetails("Unknown manga!", jsonManga.toString());
                        return false;
                    }
                }
            } else if (key.equals("mangas_count")) {
                // The count is compared as a string, so the assertion can be exact ("5") or use
                // any compareValues operator such as ">=1".
                final String actual = "" + items.size();
                final String expected = jsonAssert.getString(key);
                if (!compareValues(expected, actual)) {
                    if (writeErrors) result.logFailDetails("Assert " + key + " wrong!", expected, actual);
                    return false;
                }
            } else {
                if (writeErrors) result.logFailDetails("Unknown assert!", key);
                return false;
            }
        }

        return true;
    }

    /**
     * Checks one manga against an assertion object. "chapters" is matched entry by entry against
     * obj.Chapters in the same way as manga lists, and every other key goes through getMangaValue
     * and compareValues.
     */
    boolean compareMangaValues(TestResult result, BaseMangaItem obj, JSONObject jsonAssert,
                               boolean writeErrors) throws JSONException
    {
        for (int i = 0; i < jsonAssert.names().length(); i++) {
            final String key = jsonAssert.names().getString(i);

            if ("chapters".equals(key)) {
                JSONArray arrChapters = JSONHelper.getArraySafe(jsonAssert, "chapters");
                for (int j = 0; j < arrChapters.length(); j++) {
                    JSONObject jsonChapter = arrChapters.getJSONObject(j);

                    final String link = jsonChapter.getString("link");

                    boolean eqChapterObj = false;
                    for (BaseChapterItem chapterObj : obj.Chapters) {
                        // A chapter is identified by its linkDir, compared ignoring case. A
                        // chapter with that link whose other values differ fails at once.
                        final boolean findedChapterLink = chapterObj.linkDir.equalsIgnoreCase(link);

                        final boolean eqCurChapterItem = compareChapterValues(result, chapterObj, jsonChapter, false);
                        if (eqCurChapterItem) {
                            eqChapterObj = true;
                            break;
                        }

                        if (findedChapterLink) {
                            if (writeErrors)
                                result.logFailDetails("Chapter not equals!", jsonChapter.toString(), "title: " + chapterObj.title + ", link: " + chapterObj.linkDir + ", folder: " + chapterObj.storeDir);
                            return false;
                        }
                    }

                    if (!eqChapterObj) {
                        if (writeErrors) result.logFailDetails("Unknown chapter!", jsonChapter.toString());
                        return false;
                    }
                }
            } else {
                // Any key not handled by getMangaValue yields null. A plain string expectation
                // never equals null, because equalsIgnoreCase returns false for a null argument.
                final String expected = jsonAssert.getString(key);
                final String actual = getMangaValue(obj, key);
                if (!compareValues(expected, actual)) {
                    if (writeErrors) result.logFailDetails("Assert \"" + key + "\" wrong!", expected,
                            actual);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Checks one chapter. "pages" requires each expected page to match some page in obj.pages, and
     * the remaining keys are read through getChapterValue.
     */
    boolean compareChapterValues(TestResult result, BaseChapterItem obj, JSONObject jsonAssert,
                                 boolean writeErrors) throws JSONException
    {
        for (int i = 0; i < jsonAssert.names().length(); i++) {
            final String key = jsonAssert.names().getString(i);

            if (key.equals("pages")) {
                JSONArray arrPages = JSONHelper.getArraySafe(jsonAssert, "pages");
                for (int j = 0; j < arrPages.length(); j++) {
                    JSONObject jsonPage = arrPages.getJSONObject(j);

                    boolean eqPageObj = false;
                    // Unlike manga and chapter lists, pages have no link shortcut. Each expected
                    // page may match any actual page in any order, and several expected entries
                    // may match the same page.
                    for (PageItem pageObj : obj.pages) {
                        if (comparePageValues(result, pageObj, jsonPage, false)) {
                            eqPageObj = true;
                            break;
                        }
                    }

                    if (!eqPageObj) {
                        if (writeErrors) result.logFailDetails("Unknown page!", jsonPage.toString());
                        return false;
                    }
                }
            } else {
                final String expected = jsonAssert.getString(key);
                final String actual = getChapterValue(obj, key);
                if (!compareValues(expected, actual)) {
                    if (writeErrors) result.logFailDetails("Assert " + key + " wrong!", expected,
                            actual);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Every key in the assertion must pass. An empty assertion object always returns true.
     */
    boolean comparePageValues(TestResult result, PageItem obj, JSONObject jsonAssert,
                              boolean writeErrors) throws JSONException
    {
        for (int i = 0; i < jsonAssert.names().length(); i++) {
            final String key = jsonAssert.names().getString(i);
            final String expected = jsonAssert.getString(key);
            final String actual = getPageValue(obj, key);
            if (!compareValues(expected, actual)) {
                if (writeErrors) result.logFailDetails("Assert " + key + " wrong!", expected,
                        actual);
                return false;
            }
        }

        return true;
    }

    /**
     * Anime counterpart of compareMangaItemsValues, accepting only "animes" and "animes_count" and
     * applying the same rule that a link match which is not a full match fails at once.
     */
    boolean compareAnimeItemsValues(TestResult result, List<BaseAnimeItem> items, JSONObject jsonAssert,
                                    boolean writeErrors)
            throws JSONException
    {
        for (int i = 0; i < jsonAssert.names().length(); i++) {
            final String key = jsonAssert.names().getString(i);

            if ("animes".equals(key)) {
                JSONArray listAnimes = JSONHelper.getArraySafe(jsonAssert, "animes");
                for (int j = 0; j < listAnimes.length(); j++) {
                    JSONObject jsonAnime = listAnimes.getJSONObject(j);

                    final String link = jsonAnime.getString("link");

                    boolean eqAnimeObj = false;
                    for (BaseAnimeItem animeObj : items) {
                        final boolean findedAnimeLink = animeObj.getAnimeLink().equalsIgnoreCase(link);

                        final boolean eqCurAnimeItem = compareAnimeValues(result, animeObj, jsonAnime, false);
                        if (eqCurAnimeItem) {
                            eqAnimeObj = true;
                            break;
                        }

                        if (findedAnimeLink) {
                            if (writeErrors) result.logFailDetails("Anime not equals!",
                                    jsonAnime.toString(),
                                    "title: " + animeObj.Title + ", link: " + animeObj.getAnimeLink() + ", uniq: " + animeObj.Uniq);
                            return false;
                        }
                    }

                    if (!eqAnimeObj) {
                        if (writeErrors) result.logFailDetails("Unknown manga!", jsonAnime.toString());
                        return false;
                    }
                }
            } else if (key.equals("animes_count")) {
                final String actual = "" + items.size();
                final String expected = jsonAssert.getString(key);
                if (!compareValues(expected, actual)) {
                    if (writeErrors) result.logFailDetails("Assert " + key + " wrong!", expected, actual);
                    return false;
                }
            } else {
                if (writeErrors) result.logFailDetails("Unknown assert!", key);
                return false;
            }
        }

        return true;
    }

    boolean compareAnimeValues(TestResult result, BaseAnimeItem anime, JSONObject check, boolean writeErrors) throws JSONException {
        return true;
    }

    boolean compareEpisodeValues(TestResult result, BaseEpisodeItem episode, JSONObject jsonAssert, boolean writeErrors) throws JSONException {
        return true;
    }

    /**
     * Only the "links" key is checked. Other keys are passed over without any comparison, so they
     * can never cause a failure.
     */
    boolean compareContentServiceValues(TestResult result, BaseContentServiceItem obj, JSONObject jsonAssert,
                                        boolean writeErrors) throws JSONException
    {
        for (int i = 0; i < jsonAssert.names().length(); i++) {
            final String key = jsonAssert.names().getString(i);

            if ("links".equals(key)) {
                JSONArray arrLinks = JSONHelper.getArraySafe(jsonAssert, "links");
                for (int j = 0; j < arrLinks.length(); j++) {
                    JSONObject jsonLink = arrLinks.getJSONObject(j);

                    boolean eqLinkObj = false;
                    // Expected links are compared against the filtered link list, not every link
                    // the item holds.
                    for (LinkItem linkObj : obj.getContentLinksFiltered()) {
                        // This resolves to the LinkItem overload below, which compares each key
                        // through getContentServiceValues.
                        if (compareContentServiceValues(result, linkObj, jsonLink, false)) {
                            eqLinkObj = true;
                            break;
                        }
                    }

                    if (!eqLinkObj) {
                        if (writeErrors) result.logFailDetails("Unknown values!", jsonLink.toString());
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Returns true only if every key of the assertion matches the value read from the link. The
     * first mismatch is logged when writeErrors is set.
     */
    boolean compareContentServiceValues(TestResult result, LinkItem obj, JSONObject jsonAssert,
                                        boolean writeErrors) throws JSONException
    {
        for (int i = 0; i < jsonAssert.names().length(); i++) {
            final String key = jsonAssert.names().getString(i);

            final String expected = jsonAssert.getString(key);
            final String actual = getContentServiceValues(obj, key);
            if (!compareValues(expected, actual)) {
                if (writeErrors) result.logFailDetails("Assert " + key + " wrong!", expected,
                        actual);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks an actual value against an expected assertion whose prefix picks the operator. The
     * two-character prefixes "<=" and ">=" must be tested before "<" and ">", or "<=5" would be
     * read as "<" with operand "=5". "!=" cannot be caught by the "=" branch because it does not
     * start with "=". Numeric operators read both sides with GUType.getIntDef, passing -1 as the
     * default. For example, "<=5" against "3" passes because 3 is not greater than 5.
     */
    public static boolean compareValues(String expected, String actual)
    {
        if (expected.startsWith("<=")) {
            if (GUType.getIntDef(actual, -1) > GUType.getIntDef(expected.substring(2), -1)) return false;
        } else if (expected.startsWith("<")) {
            if (GUType.getIntDef(actual, -1) >= GUType.getIntDef(expected.substring(1), -1)) return false;
        } else if (expected.startsWith(">=")) {
            if (GUType.getIntDef(actual, -1) < GUType.getIntDef(expected.substring(2), -1)) return false;
        } else if (expected.startsWith(">")) {
            if (GUType.getIntDef(actual, -1) <= GUType.getIntDef(expected.substring(1), -1)) return false;
        } else if (expected.startsWith("=")) {
            // Numeric equality: "=12" passes for an actual value of "12".
            if (GUType.getIntDef(actual, -1) != GUType.getIntDef(expected.substring(1), -1)) return false;
        } else if (expected.startsWith("!=")) {
            // Numeric inequality: "!=0" fails only when the actual value reads as 0.
            if (GUType.getIntDef(actual, -1) == GUType.getIntDef(expected.substring(2), -1)) return false;
        } else if (expected.startsWith("@")) {
            // The rest of the expectation is compiled as a regular expression on each call and
            // searched with find. A partial match is enough, so "@^One" passes for "One Piece".
            Pattern p = Pattern.compile(expected.substring(1));
            Matcher m = p.matcher(actual);
            if (!m.find()) return false;
        } else if (!expected.equalsIgnoreCase(actual)) return false;

        return true;
    }

    /**
     * Maps an assertion key to the manga's value as a string. Returns null for a key it does not
     * know, so unknown keys fail in compareValues.
     */
    public String getMangaValue(BaseMangaItem obj, String key)
    {
        switch (key)
        {
            case "title":
                return obj.getTitle();
            case "additional_title":
                return obj.getAdditionalTitle();
            case "link":
                return obj.getMangaLink();
            case "uniq":
                return obj.getUniq();
            case "ahash":
                return obj.getMhash();
            case "author":
                return obj.getAuthor();
            case "summary":
                return obj.getDescription();
            case "rating":
                return String.valueOf(obj.getRating());
            case "is_mature":
                // Gives "true" only when getMature returns exactly 1. Every other value reads as
                // "false".
                return String.valueOf(obj.getMature() == 1);
            case "status":
                // Each case here returns, so control never falls through into the content_type
                // case. Unlisted enum values become "unknown".
                switch (obj.getStatus()) {
                    case ongoing: return ("ongoing");
                    case complete: return ("complete");
                    case single: return ("single");
                    case licensed: return ("licensed");
                    case empty: return ("empty");
                    default: return ("unknown");
                }
            case "content_type":
                switch (obj.getContentType()) {
                    case manga: return ("manga");
                    case manhwa: return ("manhwa");
                    case manhua: return ("manhua");
                    case comics: return ("comics");
                    case webcomics: return ("webcomics");
                    case light_novels: return ("light_novels");
                    case doujinshi: return ("doujinshi");
                    default: return ("unknown");
                }
            case "read_dir":
                // Produces "right_to_left" or "left_to_right" rather than a boolean, and
                // assertions must use these words.
                return (obj.isReadIsRightToLeft() ? "right_to_left" : "left_to_right");
            case "cover":
                return obj.getImageLink();
            case "genres_count":
                return "" + obj.getGenreList().size();
            case "genres":
                // Uses the collection's toString lower-cased, which lets an assertion check for
                // one genre with an "@" pattern regardless of its case.
                return obj.getGenreList().toString().toLowerCase();
            case "tags_count":
                return "" + obj.getTags().size();
            case "tags":
                return obj.getTags().toString().toLowerCase();
            case "chapters_count":
                return "" + obj.getChapters().size();
        }
        return null;
    }

    /**
     * Chapter counterpart of getMangaValue. Returns null for any key outside the six listed.
     */
    public String getChapterValue(BaseChapterItem obj, String key)
    {
        switch (key) {
            case "title":
                return obj.getTitle();
            case "link":
                return obj.getLinkDir();
            case "folder":
                return obj.getStoreDir();
            case "pages_count":
                return "" + obj.getPages().size();
            case "ahash":
                return obj.getMhash();
            case "ehash":
                return obj.getChash();
        }
        return null;
    }

    /**
     * Maps page keys: "image" is the page's link and "link" is its page value.
     */
    public String getPageValue(PageItem obj, String key)
    {
        switch (key) {
            case "image":
                return obj.getLink();
            case "link":
                return obj.getPage();
            case "image2":
                // Passes the image link to the manga parser's getPageItemSecondHalf. This works
                // only on instances built with a CustomMangaParser constructor, the only ones that
                // set mangaParser.
                return mangaParser.getPageItemSecondHalf(obj.getLink());
        }
        return null;
    }

    /**
     * Anime counterpart of getMangaValue. The flags is_mature, is_censored and is_have_subtitles
     * read "true" only when the underlying value is exactly 1.
     */
    public String getAnimeValue(BaseAnimeItem obj, String key)
    {
        switch (key)
        {
            case "title":
                return obj.getTitle();
            case "additional_title":
                return obj.getAdditionalTitle();
            case "link":
                return obj.getAnimeLink();
            case "uniq":
                return obj.getUniq();
            case "ahash":
                return obj.getAhash();
            case "author":
                return obj.getAuthor();
            case "summary":
                return obj.getDescription();
            case "language":
                return obj.getLanguage();
            case "country":
                return obj.getCountry();
            case "studios_count":
                return "" + obj.getStudios().size();
            case "studios":
                return obj.getStudios().toString().toLowerCase();
            case "producers_count":
                return "" + obj.getProducers().size();
            case "producers":
                return obj.getProducers().toString().toLowerCase();
            case "dubbers_count":
                return "" + obj.getDubbers().size();
            case "dubbers":
                return obj.getDubbers().toString().toLowerCase();
            case "production_year":
                return obj.getProductionYear();
            case "aired_date":
                return obj.getAirDate();
            case "related":
                return obj.getRelated();
            case "ep_length":
                return obj.getEpisodeLength();
            case "episodes":
                return obj.getEpisodesCount();
            case "rating":
                return String.valueOf(obj.getRating());
            case "is_mature":
                return String.valueOf(obj.getMature() == 1);
            case "is_censored":
                return String.valueOf(obj.getCensored() == 1);
            case "is_have_subtitles":
                return String.valueOf(obj.getSubtitles() == 1);
            case "status":
                switch (obj.getStatus()) {
                    case ONGOING: return ("ongoing");
                    case COMPLETE: return ("complete");
                    case SINGLE: return ("single");
                    case OVA: return ("ova");
                    case ONA: return ("ona");
                    case LICENSED: return ("licensed");
                    case EMPTY: return ("empty");
                    default: return ("unknown");
                }
            case "content_type":
                switch (obj.getContentType()) {
                    case ANIME: return ("anime");
                    case HENTAI: return ("hentai");
                    case YAOI: return ("yaoi");
                    case DORAMA: return ("dorama");
                    default: return ("unknown");
                }
            case "cover":
                return obj.getImageLink();
            case "episodes_aired":
                return obj.getEpisodesAired();
            case "next_episode_at":
                return obj.getNextEpisodeAt();
            case "season":
                return obj.getSeason();
            case "genres_count":
                return "" + obj.getGenreList().size();
            case "genres":
                return obj.getGenreList().toString().toLowerCase();
            case "tags_count":
                return "" + obj.getTags().size();
            case "tags":
                return obj.getTags().toString().toLowerCase();
            case "episodes_count":
                // Sums the episodes of every translation in every season, so an episode offered in
                // two translations counts twice. For example, two seasons each with two
                // translations of 12 episodes give "48".
                int count = 0;
                for (Map.Entry<String, BaseSeasonItem> seasonEntry : obj.getSeasons().entrySet()) {
                    for (Map.Entry<String, BaseTranslationItem> translationEntry : seasonEntry.getValue().getTranslations().entrySet()) {
                        count += translationEntry.getValue().getEpisodes().size();
                    }
                }
                return "" + count;
        }
        return null;
    }

    /**
     * Maps "name" and "link" for a content link and returns null for any other key.
     */
    public String getContentServiceValues(LinkItem obj, String key)
    {
        switch (key)
        {
            case "name":
                return obj.getName();
            case "link":
                // Uses the first element of getLinkPartsList.
                return obj.getLinkPartsList().get(0);
        }
        return null;
    }

}
