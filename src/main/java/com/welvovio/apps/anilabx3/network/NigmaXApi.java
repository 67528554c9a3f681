/*
 * Adapts a parser from the parsing core to the app's models. Each method wraps one parser call in
 * an RxJava Single, converts the filled item objects into MovieList, MovieFull, Season, Chapter or
 * ParseLink through the list adapters, and fails the Single when the parser reports failure. The
 * dispatchers choose the anime or manga path from the parser type, and any type other than MANGA
 * takes the anime path. Static state is shared by every caller: the page-1 uniqs for filtered and
 * search results, and the one WebView loader used when a content service must be pre-parsed in a
 * WebView. The season, translation and file methods rebuild a fresh item from a link on each call,
 * taking the seasons list the caller already holds and replacing one entry of it.
 */
package com.welvovio.apps.anilabx3.network;

import android.app.Activity;
import android.util.Log;

import com.welvovio.apps.anilabx3.adapters.NigmaAnimeListAdapter;
import com.welvovio.apps.anilabx3.adapters.NigmaMangaListAdapter;
import com.welvovio.apps.anilabx3.exceptions.NephilaParseException;
import com.welvovio.apps.anilabx3.models.MovieFull;
import com.welvovio.apps.anilabx3.models.MovieList;
import com.welvovio.apps.anilabx3.models.ParseLink;
import com.welvovio.apps.anilabx3.models.Season;
import com.welvovio.apps.anilabx3.models.Translation;
import com.welvovio.apps.anilabx3.models.manga.Chapter;
import com.welvovio.nigmax.core.items.BaseItemFabric;
import com.welvovio.nigmax.core.items.anime.BaseAnimeItem;
import com.welvovio.nigmax.core.items.anime.BaseEpisodeItem;
import com.welvovio.nigmax.core.items.anime.BaseSeasonItem;
import com.welvovio.nigmax.core.items.anime.BaseTranslationItem;
import com.welvovio.nigmax.core.items.content.BaseContentServiceItem;
import com.welvovio.nigmax.core.items.content.model.ContentServiceConfig;
import com.welvovio.nigmax.core.items.content.model.LinkItem;
import com.welvovio.nigmax.core.items.manga.BaseMangaItem;
import com.welvovio.nigmax.core.parser.ParserClass;
import com.welvovio.nigmax.core.parser.engine.AnimeListFilteredComplete;
import com.welvovio.nigmax.core.parser.engine.ContentServiceComplete;

import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NigmaXApi {

    /**
     * Holds at most one loader at a time. It is set and destroyed on the UI thread by the WebView
     * branch of getContentServiceLink, and destroyWebViewIfPresent sets it back to null.
     */
    private static WebViewLoader mWebViewLoader;

    // Uniqs of the first and last entries of page 1, used to detect pages that repeat it
    private static String filteredFirstEntryUniq = "";
    private static String filteredLastEntryUniq = "";
    /**
     * The search pair is shared by anime and manga search, so page 1 of either kind overwrites
     * what the other recorded.
     */
    private static String searchFirstEntryUniq = "";
    private static String searchLastEntryUniq = "";

    /**
     * Destroys the current loader's WebView and clears the field, so a second call does nothing.
     * In the content-service flow it is always posted to the UI thread, which Android requires for
     * any WebView work.
     */
    public static void destroyWebViewIfPresent() {
        if (mWebViewLoader != null) {
            Log.d("AniLabX", "destroyWebViewIfPresent: destroying webview");
            mWebViewLoader.destroyWebView();
            mWebViewLoader = null;
        }
    }

    /**
     * Chooses the list path from the parser type; land and async are handed on unchanged.
     */
    static Single<MovieList> getList(ParserClass parser, String category, Integer page, boolean land, boolean async) {
        switch (parser.getParserType()) {
            case ANIME:
                return NigmaXApi.getAnimeList(parser, category, page, land, async);
            case MANGA:
                return NigmaXApi.getMangaList(parser, category, page, land, async);
            default:
                return NigmaXApi.getAnimeList(parser, category, page, land, async);
        }
    }

    /**
     * Gets the catalog URLs for the category and builds one page of results. With a single URL the
     * whole catalog is fetched and paged locally; with several URLs each page is one URL. Failures
     * are signalled as a bare RuntimeException.
     */
    static Single<MovieList> getAnimeList(ParserClass parser, String category, Integer page, boolean land, boolean async) {
        return Single.create(emitter -> {
            NigmaAnimeListAdapter nigmaAnimeListAdapter = new NigmaAnimeListAdapter();
            ArrayList<String> categories = parser.getCatalogUrls(category);

            ArrayList<BaseAnimeItem> list = new ArrayList<>();
            int itemsPerPage = 20;

            // An empty URL list with page 1 or more matches neither branch, so the empty list
            // fails the Single below.
            if (categories.size() == 1) {
                list = parser.getAnimeListComplete(categories.get(0));

                // With async, the whole unpaged list is emitted here; a Single takes only its
                // first value, and an error after it is dropped (tryOnError).
                if (async) emitter.onSuccess(nigmaAnimeListAdapter.getNigmaConvertedMovieList(list, page, parser.getParserId()));

                if (list == null) {
                    emitter.tryOnError(new RuntimeException());
                    return;
                }
                // A list shorter than 20 becomes one page of its own length, so page 2 of a
                // 12-item list starts at its end and ends up empty.
                if (list.size() > 0 && list.size() < itemsPerPage)
                    itemsPerPage = list.size();


                try {
                    // With 45 items and 20 per page, page 2 takes items 20..40 and page 3 the last
                    // 40..45. A page that starts at or past the end throws, so the list is cleared
                    // and the empty check below reports an error.
                    if ((page - 1) * itemsPerPage >= list.size()) throw new IndexOutOfBoundsException();
                    // subList is a view of the full list, covering items from
                    // (page-1)*itemsPerPage up to the end of the page, capped at the list size.
                    emitter.onSuccess(nigmaAnimeListAdapter.getNigmaConvertedMovieList(list.subList(
                            (page - 1) * itemsPerPage,
                            Math.min(itemsPerPage * page, list.size())
                    ), page, parser.getParserId()));
                } catch (IndexOutOfBoundsException e) {
                    // Clearing the list makes the check below report the error.
                    list.clear();
                }
            } else if (page <= categories.size()) {
                // With several catalog URLs, each page is one URL: page n reads categories[n-1]. A
                // page past the last URL keeps the empty list.
                list = parser.getAnimeListComplete(categories.get(page - 1));
            }
            // A Single emits once, so in the single-URL case, where onSuccess has already fired,
            // both calls below are ignored. After tryOnError fires, the onSuccess that follows is
            // ignored as well.
            if (list == null || list.isEmpty())
                emitter.tryOnError(new RuntimeException());
            emitter.onSuccess(nigmaAnimeListAdapter.getNigmaConvertedMovieList(list, page, parser.getParserId()));
        });
    }

    /**
     * Mirrors getAnimeList for manga parsers: the same 20-item local paging for a single catalog
     * URL, one URL per page otherwise, and the same RuntimeException failures.
     */
    static Single<MovieList> getMangaList(ParserClass parser, String category, Integer page, boolean land, boolean async) {
        return Single.create(emitter -> {
            NigmaMangaListAdapter nigmaMangaListAdapter = new NigmaMangaListAdapter();
            ArrayList<String> categories = parser.getCatalogUrls(category);

            ArrayList<BaseMangaItem> list = new ArrayList<>();
            int itemsPerPage = 20;

            if (categories.size() == 1) {
                list = parser.getMangaListComplete(categories.get(0));

                // Same early, unpaged emission as the anime path; a Single keeps only the first
                // value, so the paged result below is then dropped.
                if (async) emitter.onSuccess(nigmaMangaListAdapter.getNigmaConvertedList(list, page, parser.getParserId()));

                if (list == null) {
                    emitter.tryOnError(new RuntimeException());
                    return;
                }
                if (list.size() > 0 && list.size() < itemsPerPage)
                    itemsPerPage = list.size();
                try {
                    // A list of exactly 20 keeps 20 per page. Page 1 takes items 0..20, and page 2
                    // starts at 20, which is not below the size, so it throws and the list is
                    // cleared.
                    if ((page - 1) * itemsPerPage >= list.size()) throw new IndexOutOfBoundsException();
                    emitter.onSuccess(nigmaMangaListAdapter.getNigmaConvertedList(list.subList(
                            (page - 1) * itemsPerPage,
                            Math.min(itemsPerPage * page, list.size())
                    ), page, parser.getParserId()));
                } catch (IndexOutOfBoundsException e) {
                    list.clear();
                }
            } else if (page <= categories.size()) {
                // Page 3 with three catalog URLs reads categories[2].
                list = parser.getMangaListComplete(categories.get(page - 1));
            }
            if (list == null || list.isEmpty())
                emitter.tryOnError(new RuntimeException());
            emitter.onSuccess(nigmaMangaListAdapter.getNigmaConvertedList(list, page, parser.getParserId()));
        });
    }

    /**
     * Paging here is done by the parser, which receives query, page and filter together. The list
     * is not paged locally. An empty list is emitted as a success rather than an error, unlike
     * getAnimeList.
     */
    static Single<MovieList> getFilteredResult(String query, Integer page, AnimeListFilteredComplete.AnimeListFilter filter, ParserClass parser) {
        return Single.create(emitter -> {
            NigmaAnimeListAdapter nigmaAnimeListAdapter = new NigmaAnimeListAdapter();

            // A null list would throw at isEmpty, and Single.create delivers an exception thrown
            // in its lambda to the subscriber as onError.
            ArrayList<BaseAnimeItem> list = parser.getAnimeListFilteredComplete(query, page, filter);

            if (!list.isEmpty()) {
                // Page 1 records the uniqs of its first and last entries for the checks on later
                // pages. A later request for page 1 replaces them.
                if (page == 1) {
                    filteredFirstEntryUniq = list.get(0).getUniq();
                    filteredLastEntryUniq = list.get(list.size() - 1).getUniq();
                } else if (filteredFirstEntryUniq.equals(list.get(0).getUniq())) {
                    list.clear();
                } else if (filteredLastEntryUniq.equals(list.get(list.size() - 1).getUniq())) {
                    list.clear();
                }
            }
            emitter.onSuccess(nigmaAnimeListAdapter.getNigmaConvertedMovieList(list, page, parser.getParserId()));
        });
    }

    /**
     * Chooses the search path from the parser type; the fallback is anime search.
     */
    public static Single<MovieList> getSearchResult(ParserClass parser, Integer page, String query) {
        switch (parser.getParserType()) {
            case ANIME:
                return NigmaXApi.getAnimeSearchResult(parser, page, query);
            case MANGA:
                return NigmaXApi.getMangaSearchResult(parser, page, query);
            default:
                return NigmaXApi.getAnimeSearchResult(parser, page, query);
        }
    }

    /**
     * A null result is thrown as a RuntimeException, which Single.create turns into onError. An
     * empty result succeeds with an empty list. Pages after page 1 that repeat page 1 at either
     * end are emptied, using the shared search uniqs.
     */
    static Single<MovieList> getMangaSearchResult(ParserClass parser, Integer page, String query) {
        return Single.create(emitter -> {
            NigmaMangaListAdapter nigmaMangaListAdapter = new NigmaMangaListAdapter();

            ArrayList<BaseMangaItem> list = parser.getMangaSearchComplete(query, page);

            if (list == null) {
                throw new RuntimeException();
            } else if (!list.isEmpty()) {
                if (page == 1) {
                    searchFirstEntryUniq = list.get(0).getUniq();
                    searchLastEntryUniq = list.get(list.size() - 1).getUniq();
                } else if (searchFirstEntryUniq.equals(list.get(0).getUniq())) {
                    list.clear();
                } else if (searchLastEntryUniq.equals(list.get(list.size() - 1).getUniq())) {
                    list.clear();
                }
            }
            emitter.onSuccess(nigmaMangaListAdapter.getNigmaConvertedList(list, page, parser.getParserId()));
        });
    }

    /**
     * Same repeat detection as manga search, with the same shared uniqs, converted by the anime
     * adapter into a movie list.
     */
    static Single<MovieList> getAnimeSearchResult(ParserClass parser, Integer page, String query) {
        return Single.create(emitter -> {
            NigmaAnimeListAdapter nigmaAnimeListAdapter = new NigmaAnimeListAdapter();

            ArrayList<BaseAnimeItem> list = parser.getAnimeSearchComplete(query, page);

            if (list == null) {
                throw new RuntimeException();
            } else if (!list.isEmpty()) {
                if (page == 1) {
                    searchFirstEntryUniq = list.get(0).getUniq();
                    searchLastEntryUniq = list.get(list.size() - 1).getUniq();
                } else if (searchFirstEntryUniq.equals(list.get(0).getUniq())) {
                    list.clear();
                } else if (searchLastEntryUniq.equals(list.get(list.size() - 1).getUniq())) {
                    list.clear();
                }
            }
            emitter.onSuccess(nigmaAnimeListAdapter.getNigmaConvertedMovieList(list, page, parser.getParserId()));
        });
    }

    /**
     * Chooses the details path from the parser type; orderId is passed through to the converter.
     */
    public static Single<MovieFull> getDetails(ParserClass parser, String link, Long orderId) {
        switch (parser.getParserType()) {
            case ANIME:
                return NigmaXApi.getAnimeDetails(parser, link, orderId);
            case MANGA:
                return NigmaXApi.getMangaDetails(parser, link, orderId);
            default:
                return NigmaXApi.getAnimeDetails(parser, link, orderId);
        }
    }

    /**
     * Makes a new anime item for this parser, gives it the link, and lets the parser fill it. A
     * false result becomes onError through the thrown exception. The conversion also receives the
     * parser's episode-order flag.
     */
    static Single<MovieFull> getAnimeDetails(ParserClass parser, String link, Long orderId) {
        return Single.create(emitter -> {
            NigmaAnimeListAdapter nigmaAnimeListAdapter = new NigmaAnimeListAdapter();
            BaseAnimeItem animeItem = BaseItemFabric.makeAnimeItem(parser);
            animeItem.setAnimeLink(link);

            // Used only for the parsing-time log line below.
            final long start = System.currentTimeMillis();
            boolean result = parser.getAnimeComplete(animeItem, null, true);

            if (!result) {
                throw new RuntimeException();
            }

            Log.d("AniLabX/NigmaX", "getAnimeDetails: parsing time - " + (System.currentTimeMillis() - start) + "ms");

            emitter.onSuccess(nigmaAnimeListAdapter.
                    getNigmaConvertedMovieDetails(animeItem, parser.getParserId(),
                            parser.isEpisodesOrder(), orderId));
        });
    }

    /**
     * Same flow as getAnimeDetails for manga: getMangaComplete fills the item, and a false result
     * fails the Single.
     */
    static Single<MovieFull> getMangaDetails(ParserClass parser, String link, Long orderId) {
        return Single.create(emitter -> {
            NigmaMangaListAdapter nigmaMangaListAdapter = new NigmaMangaListAdapter();
            BaseMangaItem mangaItem = BaseItemFabric.makeMangaItem(parser);
            mangaItem.setMangaLink(link);

            final long start = System.currentTimeMillis();
            boolean result = parser.getMangaComplete(mangaItem, null);

            if (!result) {
                throw new RuntimeException();
            }

            Log.d("AniLabX/NigmaX", "getMangaDetails: parsing time - " + (System.currentTimeMillis() - start) + "ms");

            emitter.onSuccess(nigmaMangaListAdapter.getNigmaConvertedMangaDetails(mangaItem, parser.getParserId(), orderId));
        });
    }

    /**
     * Emits the link of the first episode entry the parser put on the episode item. If the parser
     * succeeds but adds no entry, get(0) throws, and the Single fails with that exception.
     */
    static Single<String> getAnimeContentLink(ParserClass parser, String episodeLink) {
        return Single.create(emitter -> {
            BaseAnimeItem animeItem = BaseItemFabric.makeAnimeItem(parser);
            BaseEpisodeItem episodeItem = animeItem.createEpisodeItem();
            episodeItem.setLinkDir(episodeLink);

            if (!parser.getEpisodeComplete(episodeItem, episodeLink)) {
                throw new RuntimeException();
            }

            emitter.onSuccess(episodeItem.getEpisodes().get(0).getLink());
        });
    }

    /**
     * Loads the seasons tree for a link. An error text set on the item wins over the result flag
     * and fails the Single with NephilaParseException, even when the parser returned true.
     * Otherwise a false result gives a RuntimeException. After either error, the onSuccess below
     * is ignored.
     */
    static Single<ArrayList<Season>> getAnimeFiles(ParserClass parser, String seasonLink) {
        return Single.create(emitter -> {
            NigmaAnimeListAdapter nigmaAnimeListAdapter = new NigmaAnimeListAdapter();
            BaseAnimeItem animeItem = BaseItemFabric.makeAnimeItem(parser);
            animeItem.setAnimeLink(seasonLink);

            boolean result = parser.getSeasonsComplete(animeItem, seasonLink);

            if (animeItem.getError() != null && !animeItem.getError().isEmpty()) {
                emitter.onError(new NephilaParseException(animeItem.getError()));
            } else if (!result) {
                emitter.onError(new RuntimeException());
            }

            emitter.onSuccess(nigmaAnimeListAdapter.getNigmaConvertedMovieFiles(animeItem));
        });
    }

    /**
     * Rebuilds an item that holds only the chosen season, keyed by its name, and asks the parser
     * for that season's translations. The converted season then replaces the entry at seasonIndex
     * in the caller's own list, and that same list object is emitted. An index outside the list
     * throws, which fails the Single.
     */
    static Single<ArrayList<Season>> getTranslationsFromSeason(final ArrayList<Season> seasonsList, final int seasonIndex, final String seasonLink, ParserClass parser) {
        return Single.create(emitter -> {
            NigmaAnimeListAdapter nigmaAnimeListAdapter = new NigmaAnimeListAdapter();
            BaseAnimeItem animeItem = BaseItemFabric.makeAnimeItem(parser);
            animeItem.setAnimeLink(seasonLink);

            BaseSeasonItem baseSeasonItem = animeItem.createSeasonItem();
            baseSeasonItem.setSeasonName(seasonsList.get(seasonIndex).getSeasonName());
            baseSeasonItem.setSeasonLink(seasonsList.get(seasonIndex).getSeasonLink());

            // The parser finds the season by this name, so the key must match the name passed
            // below.
            animeItem.getSeasons().put(seasonsList.get(seasonIndex).getSeasonName(), baseSeasonItem);

            boolean result = parser.getTranslationsComplete(animeItem, seasonLink, seasonsList.get(seasonIndex).getSeasonName());

            if (!result) {
                throw new RuntimeException();
            }
            // The item holds only one season, so the first converted season is taken as the
            // rebuilt one.
            seasonsList.set(seasonIndex, nigmaAnimeListAdapter.getNigmaConvertedMovieFiles(animeItem).get(0));
            emitter.onSuccess(seasonsList);
        });
    }

    /**
     * Like getTranslationsFromSeason, but also copies the season's known translations into the
     * item, and asks the parser for the episodes of the translation at translationIndex. The
     * rebuilt season then replaces the caller's entry.
     */
    static Single<ArrayList<Season>> getFilesFromTranslation(final ArrayList<Season> seasonsList, final int seasonIndex, final int translationIndex,
                                                             final String seasonLink, ParserClass parser) {
        return Single.create(emitter -> {
            NigmaAnimeListAdapter nigmaAnimeListAdapter = new NigmaAnimeListAdapter();
            BaseAnimeItem animeItem = BaseItemFabric.makeAnimeItem(parser);
            animeItem.setAnimeLink(seasonLink);

            BaseSeasonItem baseSeasonItem = animeItem.createSeasonItem();
            baseSeasonItem.setSeasonName(seasonsList.get(seasonIndex).getSeasonName());
            baseSeasonItem.setSeasonLink(seasonsList.get(seasonIndex).getSeasonLink());

            // Translations are keyed by name, so two translations with the same name leave only
            // the last of them in the map.
            for (Translation translation : seasonsList.get(seasonIndex).getTranslations()) {
                BaseTranslationItem baseTranslationItem = animeItem.createTranslationItem();
                baseTranslationItem.setTranslationName(translation.getTranslationName());
                baseTranslationItem.setTranslationLink(translation.getTranslationLink());

                baseSeasonItem.getTranslations().put(baseTranslationItem.getTranslationName(), baseTranslationItem);
            }

            animeItem.getSeasons().put(seasonsList.get(seasonIndex).getSeasonName(), baseSeasonItem);

            boolean result = parser.getEpisodesComplete(animeItem,
                    seasonLink,
                    seasonsList.get(seasonIndex).getSeasonName(),
                    seasonsList.get(seasonIndex).getTranslations().get(translationIndex).getTranslationName());

            if (!result) {
                throw new RuntimeException();
            }

            seasonsList.set(seasonIndex, nigmaAnimeListAdapter.getNigmaConvertedMovieFiles(animeItem).get(0));
            emitter.onSuccess(seasonsList);
        });
    }

    /**
     * Uses the same getMangaComplete call as getMangaDetails, but converts the filled item into
     * lists of chapters instead of details.
     */
    static Single<ArrayList<ArrayList<Chapter>>> getMangaChapters(ParserClass parser, String mangaLink) {
        return Single.create(emitter -> {
            NigmaMangaListAdapter nigmaMangaListAdapter = new NigmaMangaListAdapter();
            BaseMangaItem mangaItem = BaseItemFabric.makeMangaItem(parser);
            mangaItem.setMangaLink(mangaLink);

            boolean result = parser.getMangaComplete(mangaItem, null);

            if (!result) {
                throw new RuntimeException();
            }

            emitter.onSuccess(nigmaMangaListAdapter.getNigmaConvertedMangaChapters(mangaItem, parser.getParserId()));
        });
    }


    /**
     * Two parsers take part here. The episode parser supplies the request headers and the
     * form-data tag, and the content-service parser supplies the interception and linking
     * settings. Without WebView pre-parsing the link is resolved at once. With it, the Single
     * completes only when the WebView delivers its intercepted strings through a subject.
     */
    static Single<ParseLink> getContentServiceLink(Activity activity,
                                                   String episodeLink,
                                                   ParserClass parser,
                                                   ParserClass contentService,
                                                   ContentServiceComplete.Callback callback) {
        //parser == currently used parser;
        //contentService == parser, associated with content service link
        return Single.create(emitter -> {
            if (contentService.getContentServiceComplete().preParseInWebView) {
                Subject<ArrayList<String>> subject = PublishSubject.create();
                // The subscription is made before the loader is created, because a PublishSubject
                // does not replay values sent before a subscriber exists. An exception thrown
                // while resolving the link inside this consumer reaches emitter::tryOnError
                // through RxJava's lambda observer.
                subject.subscribe(strings -> {
                    // The WebView is torn down on the UI thread as soon as the intercepted strings
                    // arrive; an empty result or a failed parse of them fails the Single (unless the
                    // caller has already given up on it).
                    activity.runOnUiThread(NigmaXApi::destroyWebViewIfPresent);
                    if (!strings.isEmpty()) {
                        emitter.onSuccess(getContentServiceLink(episodeLink, parser, contentService, strings, callback));
                    } else {
                        emitter.tryOnError(new RuntimeException());
                    }
                }, emitter::tryOnError);
                // Creating and loading the WebView must happen on the UI thread.
                activity.runOnUiThread(() -> {
                    // A loader that an earlier request left (its caller gave up waiting) is destroyed
                    // before this request's loader takes the field.
                    destroyWebViewIfPresent();
                    mWebViewLoader = new WebViewLoader();
                    final String[] link = {episodeLink};
                    // With isConcatAsGet, the suffix is added as a query parameter: "a?b=1" with
                    // "c=2" becomes "a?b=1&c=2", and "a" becomes "a?c=2". Without it, the suffix
                    // is appended as it stands.
                    if (contentService.getContentServiceComplete().linkConcat != null) {
                        if (contentService.getContentServiceComplete().isConcatAsGet) {
                            if (link[0].contains("?")) {
                                link[0] = link[0].concat("&").concat(contentService.getContentServiceComplete().linkConcat);
                            } else {
                                link[0] = link[0].concat("?").concat(contentService.getContentServiceComplete().linkConcat);
                            }
                        } else {
                            link[0] = link[0].concat(contentService.getContentServiceComplete().linkConcat);
                        }
                    }

                    // Headers come from the episode parser, while every interception setting comes
                    // from the content service's config.
                    createWebViewLoader(mWebViewLoader, link[0], parser.getEpisodeComplete().getHeaders(),
                            contentService.getContentServiceComplete().interceptString,
                            contentService.getContentServiceComplete().interceptBodyReplace,
                            contentService.getContentServiceComplete().interceptBodyReplaceTo,
                            contentService.getContentServiceComplete().expectedResults,
                            contentService.getContentServiceComplete().maxRequestsBetweenParseIterations,
                            subject);
                });
            } else {
                emitter.onSuccess(getContentServiceLink(episodeLink, parser, contentService, new ArrayList<>(), callback));
            }
        });
    }

    /**
     * Configures the loader's WebView with the interception settings and the subject that will
     * receive the results, then loads the link with the given headers. The view is created before
     * the URL is loaded.
     */
    static void createWebViewLoader(WebViewLoader loader, String link, HashMap<String, String> headers,
                                    String interceptString,
                                    String interceptBodyReplace,
                                    String interceptBodyReplaceTo,
                                    int expectedResults,
                                    int maxRequestsBetweenParseIterations,
                                    Subject<ArrayList<String>> subject) {
        Log.d("WebView", "createWebViewLoader: webview created");
        loader.createWebView(interceptString, interceptBodyReplace, interceptBodyReplaceTo, expectedResults, maxRequestsBetweenParseIterations, subject);
        loader.loadUrl(link, headers);
    }

    /**
     * Resolves a content-service link on the calling thread. parsedReplacers holds the WebView's
     * intercepted strings, or an empty list when there was no pre-parsing. A false parse result
     * throws a RuntimeException to the caller.
     */
    static ParseLink getContentServiceLink(String link,
                                           ParserClass parser,
                                           ParserClass contentService,
                                           ArrayList<String> parsedReplacers,
                                           ContentServiceComplete.Callback callback) {
        NigmaAnimeListAdapter nigmaAnimeListAdapter = new NigmaAnimeListAdapter();

        // The config carries the form-data tag, the intercepted links, and the episode headers
        // (set only when present), plus the video headers the content service defines.
        ContentServiceConfig config = new ContentServiceConfig();
        config.setFormDataTag(parser.getEpisodeComplete().getFindFormDataFor());
        config.setParserLinks(parsedReplacers);
        if (parser.getEpisodeComplete().getHeaders() != null) {
            config.setHeaders(parser.getEpisodeComplete().getHeaders());
        }

        config.setVideoHeaders(contentService.getContentServiceComplete().videoHeadersMap);

        BaseContentServiceItem baseContentServiceItem = new BaseContentServiceItem(contentService);

        // With replacers A, B and C, where only B contains the marker, B becomes the main link. If
        // none contains it, A becomes the main link. With no replacers at all, the main link stays
        // null and the content service parses with no main link set.
        if (contentService.getContentServiceComplete().preParseInWebView) {
            //get first link of all, containing allowed string, or just first
            for (final String s : parsedReplacers) {
                if (s.contains(contentService.getContentServiceComplete().setMainLinkIfContains)) {
                    baseContentServiceItem.setContentServiceLink(s);
                    break;
                }
            }
            if (baseContentServiceItem.getContentServiceLink() == null) {
                if (parsedReplacers.size() > 0) {
                    baseContentServiceItem.setContentServiceLink(parsedReplacers.get(0));
                }
            }
            if (baseContentServiceItem.getContentServiceLink() != null) {

                // A main link containing this marker is returned as its only content link, named
                // "default", and the content service parser is never called.
                if (baseContentServiceItem.getContentServiceLink().contains(contentService.getContentServiceComplete().noParsingIfMainLinkContains)) {
                    LinkItem linkItem = new LinkItem("default", baseContentServiceItem.getContentServiceLink(), false);
                    baseContentServiceItem.getContentLinks().add(linkItem);
                    return nigmaAnimeListAdapter.getNigmaConvertedServiceLink(baseContentServiceItem, config);
                }
            }
        } else {
            // Without pre-parsing, the episode link itself is handed to the content service.
            baseContentServiceItem.setContentServiceLink(link);
        }
        // On success the content service fills the item's content links, which the adapter then
        // converts into the ParseLink.
        boolean result = contentService.getContentServiceComplete(baseContentServiceItem, config, callback);

        if (!result) {
            throw new RuntimeException();
        }

        return nigmaAnimeListAdapter.getNigmaConvertedServiceLink(baseContentServiceItem, config);
    }

    /**
     * Runs on the calling thread and returns the largest episode count found in any translation of
     * any season, or 0 if loading the seasons fails. For example, one season with translations of
     * 10 and 12 episodes plus another season with 8 gives 12, not the sum 30.
     */
    public static int checkNewFiles(ParserClass parser, String seasonLink) {
        BaseAnimeItem animeItem = BaseItemFabric.makeAnimeItem(parser);
        animeItem.setAnimeLink(seasonLink);

        boolean result = parser.getSeasonsComplete(animeItem, seasonLink);

        if (!result) {
            return 0;
        } else {
            int newAmount = 0;
            for (Map.Entry<String, BaseSeasonItem> seasons : animeItem.getSeasons().entrySet()) {
                for (Map.Entry<String, BaseTranslationItem> translations : seasons.getValue().getTranslations().entrySet()) {
                    if (newAmount < translations.getValue().getEpisodes().size()) {
                        newAmount = translations.getValue().getEpisodes().size();
                    }
                }
            }
            return newAmount;
        }
    }
}
