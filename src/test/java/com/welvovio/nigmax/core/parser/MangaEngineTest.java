/*
 * Runs CustomMangaParser against a local site server. Before each test the parser is built from
 * the manga template that the server writes into a temporary folder. The tests cover template
 * loading, catalog and search paging, manga details with chapters and pages, a chapter walk over
 * raw HTML, the template's own self-test, and sign-in for locked chapters. The last test relies on
 * the sign-in state lasting across requests, so signing in and signing out change what later page
 * loads return.
 */
package com.welvovio.nigmax.core.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvovio.nigmax.core.items.BaseItemFabric;
import com.welvovio.nigmax.core.items.manga.BaseChapterItem;
import com.welvovio.nigmax.core.items.manga.BaseMangaItem;
import com.welvovio.nigmax.core.items.manga.MangaGenre;
import com.welvovio.nigmax.core.parser.engine.AddChapter;
import com.welvovio.nigmax.core.parser.engine.AuthorizationComplete;
import com.welvovio.nigmax.core.parser.test.CustomMangaParserTest;
import com.welvovio.nigmax.core.parser.test.TestResult;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json2.JSONArray;
import org.json2.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.SiteServer;

/** The manga engine on the stand-in site, with the template the site hands out. */
@RunWith(RobolectricTestRunner.class)
public class MangaEngineTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SiteServer site;
    private CustomMangaParser parser;

    @Before
    public void setUp() throws Exception {
        site = SiteServer.start();
        // template writes the file into the folder and returns it for fromFile to load.
        parser = CustomMangaParser.fromFile(site.template("manga.json", folder.getRoot()), ParserType.MANGA);
    }

    @After
    public void tearDown() {
        site.stop();
    }

    @Test
    public void templateGivesAWorkingParserAndABrokenOneGivesNull() throws Exception {
        assertTrue(parser.isConfigurationOk());
        assertEquals("Stand-in manga site", parser.getTitle());
        assertEquals(site.base + "/logo.png", parser.getIconUrl());

        File broken = folder.newFile("broken.json");
        Files.write(broken.toPath(), "{\"title\": \"x\", ".getBytes());
        // Truncated JSON cannot be loaded at all, so fromFile returns null.
        assertNull(CustomMangaParser.fromFile(broken, ParserType.MANGA));
        File noManga = folder.newFile("empty.json");
        Files.write(noManga.toPath(), "{\"title\": \"x\"}".getBytes());
        // Valid JSON without any manga sections still loads, but reports that its configuration is
        // not OK.
        assertFalse(CustomMangaParser.fromFile(noManga, ParserType.MANGA).isConfigurationOk());
    }

    @Test
    public void readsCatalogSearchDetailsChaptersAndPages() {
        // There are three catalog pages, told apart by the page query parameter.
        assertEquals(Arrays.asList(site.base + "/manga/catalog?page=1", site.base + "/manga/catalog?page=2",
                site.base + "/manga/catalog?page=3"), parser.getCatalogUrls());
        ArrayList<BaseMangaItem> page2 = parser.getMangaListComplete(parser.getCatalogUrls().get(1));
        assertEquals(2, page2.size());
        assertEquals("Harbor Lights", page2.get(0).getTitle());
        // Links read from the catalog come back as absolute URLs on the site base.
        assertEquals(site.base + "/manga/3", page2.get(0).getMangaLink());
        assertEquals(site.base + "/covers/manga3.png", page2.get(0).getImageLink());

        ArrayList<BaseMangaItem> found = parser.getMangaSearchComplete("harbor", 1);
        assertEquals(2, found.size());
        // A search for "harbor" fills page 1 with two items and leaves page 2 empty.
        assertTrue(parser.getMangaSearchComplete("harbor", 2).isEmpty());

        BaseMangaItem manga = BaseItemFabric.makeMangaItem(parser);
        manga.setMangaLink(site.base + "/manga/5");
        // getMangaComplete fills the item in place and returns true when the page was read.
        assertTrue(parser.getMangaComplete(manga, null));
        assertEquals("Snow Courier", manga.getTitle());
        assertEquals("Ida Berg", manga.getAuthor());
        assertEquals(BaseMangaItem.MangaStatusKind.complete, manga.getStatus());
        // The page's one genre maps to a single MangaGenre constant, checked by its position in
        // values().
        assertEquals(Arrays.asList(MangaGenre.values()[9]), manga.getGenreList());
        assertEquals(2, manga.getChapters().size());

        BaseChapterItem chapter = manga.getChapters().get(1);
        assertEquals(site.base + "/manga/5/chapter/2", chapter.getLinkDir());
        // The chapter HTML is fetched separately by loadPage and then handed to the parser as a
        // string.
        assertTrue(parser.getChapterCompleteFromString(chapter, parser.loadPage(chapter.getLinkDir())));
        assertEquals(2, chapter.getPages().size());
        String pageLink = chapter.getPages().get(1).getPage();
        assertEquals(site.base + "/manga/5/chapter/2/page/2", pageLink);
        assertEquals(site.base + "/images/5/2/2.png", chapter.getPages().get(1).getLink());
        // A single page's HTML gives the same image link that the chapter pass already stored.
        assertEquals(site.base + "/images/5/2/2.png", parser.getPageImageFromString(parser.loadPage(pageLink), pageLink));

        BaseMangaItem missing = BaseItemFabric.makeMangaItem(parser);
        missing.setMangaLink(site.base + "/manga/99");
        // An unknown manga page makes getMangaComplete return false.
        assertFalse(parser.getMangaComplete(missing, null));
    }

    @Test
    public void aWalkWithoutStartMarkerStepsPastAMatchAtThePagesStart() {
        // The walker has a "next" marker of "<li>" and a link bounded by "href=" and ">", but no
        // start marker.
        AddChapter addChapter = AddChapter.createAddChapter(
                new JSONObject("{\"add_chapter\": {\"next\": \"<li>\", \"link\": {\"start\": \"href=\", \"end\": \">\"}}}"), "add_chapter");
        StringBuilder page = new StringBuilder("<li><a href=/c/1>1</a></li><li><a href=/c/2>2</a></li>");
        // reset prepares the walker for a pass over this buffer, which starts with "<li>" at
        // offset 0.
        addChapter.reset(page);
        ArrayList<String> links = new ArrayList<>();
        while (links.size() < 3 && addChapter.next(page)) links.add(addChapter.getLink(page));
        assertEquals(Arrays.asList("/c/1", "/c/2"), links);
    }

    @Test
    public void runsTheTemplatesOwnTestAndReportsFailures() {
        TestResult result = new TestResult();
        // The template's self-tests pass, and their proc names are recorded in the order they ran.
        assertTrue(parser.tester.run(result));
        assertEquals(Arrays.asList("manga_list_complete", "manga_search_complete", "manga_complete",
                "chapter_complete", "page_complete"), result.passed);

        TestResult wrong = new TestResult();
        JSONArray tests = (JSONArray) new JSONObject("{\"tests\": [{\"proc\": \"manga_complete\", \"link\": \"" + site.base
                + "/manga/1\", \"assert\": {\"title\": \"Other\"}}, {\"proc\": \"no_such\"}]}").get("tests");
        // One test expects the wrong title and the other names an unknown proc; both land in
        // failed, in order, and run returns false.
        assertFalse(new CustomMangaParserTest(parser, tests).run(wrong));
        assertEquals(Arrays.asList("manga_complete", "no_such"), wrong.failed);
    }

    @Test
    public void signsInForLockedChaptersAndSignsOut() throws Exception {
        BaseChapterItem locked = BaseItemFabric.makeMangaItem(parser).createChapterItem();
        locked.setLinkDir(site.base + "/manga/1/chapter/2");
        // Before sign-in, the locked chapter cannot be read.
        assertFalse(parser.getChapterCompleteFromString(locked, parser.loadPage(locked.getLinkDir())));

        AuthorizationComplete auth = parser.getAuthorizationComplete();
        // The test fills the first value as the login and the second as the password; a wrong
        // password does not sign in.
        auth.values.get(0).setValue("reader");
        auth.values.get(1).setValue("wrong");
        assertFalse(auth.authorize());
        auth.values.get(1).setValue("secret");
        assertTrue(auth.authorize());
        assertTrue(parser.getChapterCompleteFromString(locked, parser.loadPage(locked.getLinkDir())));
        // After sign-in, the same chapter page yields its two pages.
        assertEquals(2, locked.getPages().size());

        auth.logOut();
        // logOut ends the session, so the chapter is locked again.
        assertFalse(parser.getChapterCompleteFromString(locked, parser.loadPage(locked.getLinkDir())));
    }
}
