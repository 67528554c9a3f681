/*
 * Drives NigmaXApi the way its callers do, with parsers loaded from JSON templates and pointed at
 * a local SiteServer. It covers catalog pages, search by GET and by POST, filters, details,
 * seasons, translations, episode and video host links, and manga chapters. Each test gets a fresh
 * server and writes its template copies into a temporary folder; config variants are made by plain
 * text replacement in those copies. Some tests install a global RxJava error handler to check that
 * a failure reaches the Single's observer and leaves nothing for the global handler, then reset
 * the plugins.
 */
package com.welvovio.apps.anilabx3.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.welvovio.apps.anilabx3.activities.MainActivity;
import com.welvovio.apps.anilabx3.activities.web.WebViewActivity;
import com.welvovio.apps.anilabx3.models.Movie;
import com.welvovio.apps.anilabx3.models.MovieFull;
import com.welvovio.apps.anilabx3.models.MovieList;
import com.welvovio.apps.anilabx3.models.ParseLink;
import com.welvovio.apps.anilabx3.models.Season;
import com.welvovio.apps.anilabx3.models.manga.Chapter;
import com.welvovio.nigmax.core.parser.ContentServiceParser;
import com.welvovio.nigmax.core.parser.CustomAnimeParser;
import com.welvovio.nigmax.core.parser.CustomMangaParser;
import com.welvovio.nigmax.core.parser.ParserType;
import com.welvovio.nigmax.core.parser.engine.AnimeListFilteredComplete;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.SiteServer;

/** NigmaXApi as its callers use it, on the stand-in site. */
@RunWith(RobolectricTestRunner.class)
public class NigmaXApiTest {

    /**
     * Template copies and edited variants are written here and removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Started before each test and stopped after it; its base URL is the prefix of every link the
     * tests expect.
     */
    private SiteServer site;
    private CustomAnimeParser anime;

    @Before
    public void setUp() throws Exception {
        site = SiteServer.start();
        // template writes the anime parser config for this server into the folder, and the parser
        // reads it from there.
        anime = CustomAnimeParser.fromFile(site.template("anime.json", folder.getRoot()));
    }

    @After
    public void tearDown() {
        site.stop();
    }

    /**
     * Keeps the list order, so the title assertions also check ordering.
     */
    private static List<String> titles(MovieList list) {
        return list.getMovies().stream().map(Movie::getTitle).collect(Collectors.toList());
    }

    /** A copy of the template, under the name, with the target text replaced. */
    private File edited(File template, String name, String target, String replacement) throws IOException {
        File copy = new File(folder.getRoot(), name);
        // String.replace swaps every occurrence of the target; if the target is absent the copy is
        // identical to the template, and the test that relies on the edit fails later.
        Files.write(copy.toPath(), new String(Files.readAllBytes(template.toPath())).replace(target, replacement).getBytes());
        return copy;
    }

    /** The page fails once, with nothing left over for the global error handler. */
    private static void failsOnce(Single<MovieList> page) {
        // Collects errors RxJava couldn't deliver to any observer, such as a second error after
        // the stream has already ended.
        List<Throwable> undelivered = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(undelivered::add);
        page.test().assertError(RuntimeException.class);
        // The default handler is restored before the check, so later code doesn't inherit this
        // one.
        RxJavaPlugins.reset();
        assertEquals(new ArrayList<>(), undelivered);
    }

    @Test
    public void animeCatalogPagesSearchAndFilter() throws Exception {
        // Pages are counted from 1, and page 1 of the "main" catalog holds two titles.
        assertEquals(Arrays.asList("Star Relay", "Quiet Forest"), titles(NigmaXApi.getList(anime, "main", 1, false, false).blockingGet()));
        MovieList last = NigmaXApi.getList(anime, "main", 2, false, false).blockingGet();
        assertEquals(Arrays.asList("Star Garden", "Iron Tide"), titles(last));
        // Movie links come back absolute, built on the server's base URL.
        assertEquals(site.base + "/anime/4", last.getMovies().get(1).getMovieLink());
        // Page 3 is past the last page, so the Single fails with a RuntimeException instead of
        // emitting an empty list.
        assertTrue(NigmaXApi.getList(anime, "main", 3, false, false).test().assertError(RuntimeException.class).isTerminated());

        assertEquals(Arrays.asList("Star Relay", "Star Garden"), titles(NigmaXApi.getSearchResult(anime, 1, "star").blockingGet()));
        // Changing query_type in a copy makes the search go as a POST request, and the same engine
        // must still find the matching title.
        CustomAnimeParser posting = CustomAnimeParser.fromFile(edited(new File(anime.filePath), "anime-post.json",
                "\"query_type\": \"GET\"", "\"query_type\": \"POST\""));
        assertEquals(Arrays.asList("Quiet Forest"), titles(NigmaXApi.getSearchResult(posting, 1, "forest").blockingGet()));

        AnimeListFilteredComplete.AnimeListFilter filter = new AnimeListFilteredComplete.AnimeListFilter();
        filter.values.put("genre", "Action");
        filter.values.put("status", "ongoing");
        // The genre and status filter matches three titles, split over pages as two and then one.
        assertEquals(Arrays.asList("Star Relay", "Star Garden"), titles(NigmaXApi.getFilteredResult("", 1, filter, anime).blockingGet()));
        assertEquals(Arrays.asList("Iron Tide"), titles(NigmaXApi.getFilteredResult("", 2, filter, anime).blockingGet()));
    }

    @Test
    public void animeDetailsFilesEpisodeAndVideoHost() throws Exception {
        String link = site.base + "/anime/1";
        // The 5L passed in becomes the movie's id; it isn't read from the page.
        MovieFull details = NigmaXApi.getDetails(anime, link, 5L).blockingGet();
        assertEquals("Star Relay", details.getMovie().getTitle());
        assertEquals("Couriers between the stars.", details.getMovie().getDescription());
        assertEquals("ongoing", details.getMovie().getInfo().getStatus());
        assertEquals(5L, (long) details.getMovie().getId());

        ArrayList<Season> seasons = NigmaXApi.getAnimeFiles(anime, link).blockingGet();
        assertEquals(Arrays.asList("Season 1", "Season 2"), seasons.stream().map(Season::getSeasonName).collect(Collectors.toList()));
        assertEquals(3, seasons.get(0).getTranslations().get(0).getEpisodes().size());
        // checkNewFiles returns a plain count rather than a Single, and here it matches the three
        // episodes of season 1's first translation.
        assertEquals(3, NigmaXApi.checkNewFiles(anime, link));

        // Clearing season 2's translations shows that the next call fills the list passed in, in
        // place.
        seasons.get(1).getTranslations().clear();
        NigmaXApi.getTranslationsFromSeason(seasons, 1, link, anime).blockingGet();
        assertEquals("Dub", seasons.get(1).getTranslations().get(0).getTranslationName());
        // Loads season index 0, translation index 1 into the same seasons list.
        NigmaXApi.getFilesFromTranslation(seasons, 0, 1, link, anime).blockingGet();
        assertEquals("Sub", seasons.get(0).getTranslations().get(1).getTranslationName());
        assertEquals(2, seasons.get(0).getTranslations().get(1).getEpisodes().size());
        // Episodes are a list of lists; [1][0] is the first link of the second entry.
        String episode = seasons.get(0).getTranslations().get(1).getEpisodes().get(1).get(0).getOriginalLink();
        assertEquals(site.base + "/anime/1/episode/1/2/2", episode);

        // The episode page yields the link of the video host page.
        String host = NigmaXApi.getAnimeContentLink(anime, episode).blockingGet();
        assertEquals(site.base + "/video/1/1/2/2", host);
        ContentServiceParser video = ContentServiceParser.fromFile(site.template("video.json", folder.getRoot()));
        // This overload needs a live Activity, so one is built through Robolectric's full
        // lifecycle.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ParseLink parsed = NigmaXApi.getContentServiceLink(activity, host, anime, video, null).blockingGet();
        // Qualities come back in the order the host page lists them.
        assertEquals(Arrays.asList("360p", "720p"), new ArrayList<>(parsed.getFiles().getQualities()));
        assertEquals(site.base + "/files/video-1-1-2-2-720.mp4", parsed.getFiles().getQualityLink("720p").getLinkPartsList().get(0));
        // Playback needs a Referer header, and for this host it is the server root.
        assertEquals(site.base + "/", parsed.getHeadersForVideo().get("Referer"));

        // The lambda can't assign a local variable, so a one-slot array records the wait in
        // milliseconds the callback receives, 150 for this host.
        int[] waited = {0};
        // This overload takes no Activity and returns the ParseLink directly rather than a Single.
        ParseLink slow = NigmaXApi.getContentServiceLink(site.base + "/video/2/1/1/1", anime, video, new ArrayList<>(), ms -> waited[0] = ms);
        assertEquals(Arrays.asList("480p"), new ArrayList<>(slow.getFiles().getQualities()));
        assertEquals(150, waited[0]);
        // An unknown title id makes the files request fail.
        assertTrue(NigmaXApi.getAnimeFiles(anime, site.base + "/anime/99").test().assertError(RuntimeException.class).isTerminated());
    }

    @Test
    public void mangaThroughTheSameApi() throws Exception {
        // The manga parser comes from its own template with type MANGA, but it runs through the
        // same NigmaXApi methods.
        CustomMangaParser manga = CustomMangaParser.fromFile(site.template("manga.json", folder.getRoot()), ParserType.MANGA);
        // Page 3 is the last manga page and holds one title.
        assertEquals(Arrays.asList("Snow Courier"), titles(NigmaXApi.getList(manga, "main", 3, false, false).blockingGet()));
        assertEquals(Arrays.asList("Blue Harbor", "Harbor Lights"), titles(NigmaXApi.getSearchResult(manga, 1, "harbor").blockingGet()));

        MovieFull details = NigmaXApi.getDetails(manga, site.base + "/manga/1", 1L).blockingGet();
        assertEquals("Blue Harbor", details.getMovie().getTitle());
        assertEquals(Arrays.asList("Adventure", "Drama", "Sea"), details.getMovie().getInfo().getGenres());
        assertEquals(Arrays.asList("Ann Lee"), details.getMovie().getInfo().getAuthors());

        // Chapters come in groups, two here; [1][0] is the first chapter of the second group.
        ArrayList<ArrayList<Chapter>> chapters = NigmaXApi.getMangaChapters(manga, site.base + "/manga/1").blockingGet();
        assertEquals(2, chapters.size());
        assertEquals(site.base + "/manga/1/chapter/2", chapters.get(1).get(0).getLink());

        // A one-page catalog that can't be had fails once, with nothing left over
        File broken = edited(new File(manga.filePath), "broken.json",
                "/manga/catalog?page=\", \"append\": \"$i$\", \"from\": 1, \"to\": 3", "/manga/missing\"");
        // The edit swaps the paged catalog URL, with pages 1 to 3 through $i$, for one fixed URL
        // the server can't serve.
        failsOnce(NigmaXApi.getList(CustomMangaParser.fromFile(broken, ParserType.MANGA), "main", 1, false, false));
    }

    @Test
    public void aOneUrlCatalogShowsItsLastItemsAndFailsOnceWithoutAList() throws Exception {
        // Builds 45 items, each with an id, a title link, a cover and an aired span.
        StringBuilder html = new StringBuilder("<div id=\"list\">");
        for (int i = 1; i <= 45; i++) {
            html.append("<div class=\"item\" data-id=\"").append(i).append("\"><a href=\"/title/").append(i)
                    .append("\" class=\"title\">Title ").append(i).append("</a><img src=\"/cover.png\"><span class=\"aired\">1</span></div>");
        }
        MockWebServer catalog = new MockWebServer();
        // Every request gets the same 45-item page whatever its path, so the anime and manga
        // one-URL configs both read it.
        catalog.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(html + "</div><!--end-->");
            }
        });
        catalog.start();
        CustomMangaParser manga = CustomMangaParser.fromFile(site.template("manga.json", folder.getRoot()), ParserType.MANGA);
        // The anime template's paged URL, pages 1 to 2, becomes a single URL on this mock server;
        // the manga edit below does the same for pages 1 to 3.
        File oneUrl = edited(new File(anime.filePath), "one-url.json",
                site.base + "/anime/catalog?page=\", \"append\": \"$i$\", \"from\": 1, \"to\": 2", catalog.url("/anime") + "\"");
        File oneUrlManga = edited(new File(manga.filePath), "one-url-manga.json",
                site.base + "/manga/catalog?page=\", \"append\": \"$i$\", \"from\": 1, \"to\": 3", catalog.url("/manga") + "\"");
        // With 45 items at 20 per page, page 1 holds items 1 to 20, page 2 holds 21 to 40, and
        // page 3 holds the last five.
        List<String> last = Arrays.asList("Title 41", "Title 42", "Title 43", "Title 44", "Title 45");
        CustomAnimeParser oneUrlAnime = CustomAnimeParser.fromFile(oneUrl);
        assertEquals(20, NigmaXApi.getList(oneUrlAnime, "main", 2, false, false).blockingGet().getMovies().size());
        assertEquals(last, titles(NigmaXApi.getList(oneUrlAnime, "main", 3, false, false).blockingGet()));
        // Page 4 would start at item 61, past the 45 items, so it fails.
        NigmaXApi.getList(oneUrlAnime, "main", 4, false, false).test().assertError(RuntimeException.class);
        assertEquals(last, titles(NigmaXApi.getList(CustomMangaParser.fromFile(oneUrlManga, ParserType.MANGA), "main", 3, false, false).blockingGet()));
        // The mock server is no longer needed, since the next config points at the site server.
        catalog.shutdown();

        // A captcha page gives the parser no list: the one-page anime catalog fails once, with nothing left over
        File guarded = edited(oneUrl, "guarded.json", catalog.url("/anime").toString(), site.base + "/anime/guarded");
        // The one-URL copy is edited again to point at the guarded page, which gives the parser no
        // list.
        failsOnce(NigmaXApi.getList(CustomAnimeParser.fromFile(guarded), "main", 1, false, false));
    }

    @Test
    public void aHostPreParsedInTheWebViewFailsTheSingleWhenItsPageCantBeParsed() throws Exception {
        // Adds pre_parse_in_webview and its match strings at the start of the
        // content_service_complete object, so the host page is loaded in a WebView before parsing.
        File preParsed = edited(site.template("video.json", folder.getRoot()), "pre-parsed.json",
                "\"content_service_complete\": {", "\"content_service_complete\": {\"pre_parse_in_webview\": true, "
                        + "\"intercept_string\": \"/video/\", \"set_main_link_if_contains\": \"/video/\", \"no_parsing_if_main_link_contains\": \"/plain/\",");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Throwable> undelivered = new ArrayList<>();
        // The handler goes in before subscribing, because the failure arrives later from the
        // WebView's JavaScript callback.
        RxJavaPlugins.setErrorHandler(undelivered::add);
        TestObserver<ParseLink> parsed = NigmaXApi.getContentServiceLink(activity, site.base + "/video/1/1/1/1", anime,
                ContentServiceParser.fromFile(preParsed), null).test();
        // The page's script hands the WebView's interface a host page that isn't there
        Field loader = NigmaXApi.class.getDeclaredField("mWebViewLoader");
        // Reflection reaches NigmaXApi's static WebViewLoader and its WebView, so the test can
        // call the interface registered as "Android" as the page's script would. get(null) works
        // because the field is static.
        loader.setAccessible(true);
        Field webView = WebViewLoader.class.getDeclaredField("mWebView");
        webView.setAccessible(true);
        ((WebViewLoader.MyJavaScriptInterface) shadowOf((WebView) webView.get(loader.get(null))).getJavascriptInterface("Android"))
                .getLink(site.base + "/video/99/1/1/1");
        // Plugins are reset before the assertions, so a failing check doesn't change how errors
        // are handled later on.
        RxJavaPlugins.reset();
        parsed.assertError(RuntimeException.class);
        assertEquals(new ArrayList<>(), undelivered);
    }

    @Test
    public void guardPageStartsTheCaptchaScreenAndStopsTheParse() {
        // For the guard page, getAnimeListComplete returns null and starts WebViewActivity with
        // the parser's host as EXTRA_URI.
        assertNull(anime.getAnimeListComplete(site.base + "/anime/guarded"));
        // Robolectric records the activities the application starts, and this takes the next one.
        Intent captcha = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), captcha.getComponent().getClassName());
        assertEquals(anime.getHost(), captcha.getStringExtra(WebViewActivity.EXTRA_URI));
    }
}
