/*
 * Tests item models built by BaseItemFabric from a ParserClass. The tests cover parser fields
 * copied onto items, hash ids that HashHelper derives from links, the order of chapters, seasons
 * and episodes, finding an episode by its link, Java serialization of a translation, and filtering
 * of content links.
 */
package com.welvovio.nigmax.core.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welvovio.nigmax.core.items.anime.BaseAnimeItem;
import com.welvovio.nigmax.core.items.anime.BaseEpisodeItem;
import com.welvovio.nigmax.core.items.anime.BaseSeasonItem;
import com.welvovio.nigmax.core.items.anime.BaseTranslationItem;
import com.welvovio.nigmax.core.items.anime.EpisodeItem;
import com.welvovio.nigmax.core.items.content.BaseContentServiceItem;
import com.welvovio.nigmax.core.items.content.model.LinkItem;
import com.welvovio.nigmax.core.items.helpers.HashHelper;
import com.welvovio.nigmax.core.items.manga.BaseChapterItem;
import com.welvovio.nigmax.core.items.manga.BaseMangaItem;
import com.welvovio.nigmax.core.parser.ParserClass;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Items made through the fabric that the app sets at start-up. */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest {

    /**
     * JUnit makes a new test instance for each test, so the filePath set in the first test does
     * not carry over. The tests read the title "Site" and id 7 back from the items.
     */
    private final ParserClass parser = new ParserClass("Site", "site", "http://site.example", 7, 1);

    @Test
    public void mangaAndChaptersGetTheirIdsAndOrder() {
        parser.filePath = "/parsers/site.json";
        BaseMangaItem manga = BaseItemFabric.makeMangaItem(parser);
        assertEquals(7, manga.parserId);
        assertEquals("Site", manga.ParserTitle);
        assertEquals("/parsers/site.json", manga.parserUri);

        manga.setMangaLink("http://www.site.example/manga/berserk");
        assertEquals(HashHelper.getMHash2("http://www.site.example/manga/berserk"), manga.getMhash());
        assertTrue(manga.getMhash().startsWith("site"));

        List<String> titles = Arrays.asList("Chapter 10", "Chapter 2", "Chapter 1");
        for (int i = 0; i < titles.size(); i++) {
            BaseChapterItem chapter = manga.createChapterItem();
            chapter.setTitle(titles.get(i));
            // The dates run 10, 9, 8 in list order, so "Chapter 1" has the oldest date.
            chapter.setDate((long) (10 - i));
            chapter.setLinkDir("http://www.site.example/manga/berserk/" + titles.get(i).replace(' ', '-'));
            manga.Chapters.add(chapter);
        }
        BaseChapterItem first = manga.Chapters.get(0);
        assertEquals(HashHelper.getCHash2(manga.getMhash(), first.getLinkDir()), first.getChash());
        // The chapter hash comes from the manga hash and the chapter link, and it starts with the
        // last five characters of the manga hash.
        assertTrue(first.getChash().startsWith(manga.getMhash().substring(manga.getMhash().length() - 5)));

        manga.sortChapters();
        // Only the first position is checked after sortChapters.
        assertEquals("Chapter 1", manga.Chapters.get(0).getTitle());
        // The natural comparator compares runs of digits as numbers, giving 1, 2, 10 instead of 1,
        // 10, 2.
        manga.Chapters.sort(BaseMangaItem.chaptersComparatorByNature);
        assertEquals(Arrays.asList("Chapter 1", "Chapter 2", "Chapter 10"),
                Arrays.asList(manga.Chapters.get(0).getTitle(), manga.Chapters.get(1).getTitle(), manga.Chapters.get(2).getTitle()));
    }

    @Test
    public void animeSeasonsTranslationsAndEpisodes() throws Exception {
        BaseAnimeItem anime = BaseItemFabric.makeAnimeItem(parser);
        anime.setAnimeLink("http://www.site.example/anime/42");
        assertEquals(HashHelper.getAHash2("http://www.site.example/anime/42"), anime.ahash);
        assertEquals(HashHelper.getAHash2("http://site.example/manga/42"), anime.ahash);

        for (String name : new String[]{"Season 10", "Season 2"}) {
            BaseSeasonItem season = anime.createSeasonItem();
            season.setSeasonName(name);
            anime.getSeasons().put(name, season);
        }
        // The seasons map orders its keys naturally, so "Season 2" comes first even though it was
        // added second.
        assertEquals(Arrays.asList("Season 2", "Season 10"), new ArrayList<>(anime.getSeasons().keySet()));

        BaseTranslationItem translation = anime.createTranslationItem();
        assertEquals(BaseTranslationItem.DEFAULT_TRANSLATION_NAME, translation.getTranslationName());
        anime.getSeasons().get("Season 2").getTranslations().put("Dub", translation);
        for (String name : new String[]{"Episode 11", "Episode 3"}) {
            BaseEpisodeItem episode = anime.createEpisodeItem();
            episode.setTitle(name);
            episode.setLinkDir("http://www.site.example/anime/42/" + name.replace(' ', '-'));
            translation.getEpisodes().put(name, episode);
        }
        // The episodes map is sorted, with natural key order; firstKey gives "Episode 3" although
        // it was added second.
        assertEquals("Episode 3", translation.getEpisodes().firstKey());
        // The lookup uses only the link, with null for the other two arguments, and returns the
        // same instance that is stored in the translation, as checked below.
        BaseEpisodeItem found = anime.getEpisodeBy(null, "http://www.site.example/anime/42/Episode-11", null);
        assertEquals("Episode 11", found.getTitle());
        assertEquals(HashHelper.getEHash2(anime.ahash, found.getLinkDir()), found.getEhash());
        assertSame(found, translation.getEpisodes().get("Episode 11"));
        assertNull(anime.getEpisodeBy(null, "http://www.site.example/anime/42/none", null));

        // A translation is stored and passed whole, its episodes and their videos with it
        found.addEpisode(new EpisodeItem("720p", "http://video.example/42/11"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(translation);
        BaseTranslationItem copy = (BaseTranslationItem) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // After a round trip through object streams, the copy keeps the episode order and the
        // nested video link.
        assertEquals(Arrays.asList("Episode 3", "Episode 11"), new ArrayList<>(copy.getEpisodes().keySet()));
        assertEquals("http://video.example/42/11", copy.getEpisodes().get("Episode 11").getEpisodes().get(0).getLink());
    }

    @Test
    public void hashesAndNaturalOrderRules() {
        // Stored ids: the special host name, then the md5 of it with the last path segment
        assertEquals("s8ddf878039b70767c4a5bcf4f0c4f65e", HashHelper.getAHash2("http://www.s.com/anime/1"));

        assertTrue(AlphanumComparator.compareStrings("Episode 2", "Episode 10") < 0);
        // Leading zeros count, so "x01" and "x1" are not equal.
        assertTrue(AlphanumComparator.compareStrings("x01", "x1") != 0);
        assertEquals(0, AlphanumComparator.compareStrings("a1", "a1"));
        // null sorts before any non-null string.
        assertTrue(AlphanumComparator.compareStrings(null, "a") < 0);

        BaseContentServiceItem service = new BaseContentServiceItem(parser);
        service.getContentLinks().addAll(Arrays.asList(new LinkItem("default", "a", false),
                new LinkItem("default", "b", false), new LinkItem("720", "c", true)));
        // Of the two "default" links and the one "720" link marked true, the filtered list keeps
        // one.
        assertEquals(1, service.getContentLinksFiltered().size());
        // After filtering, the test expects the "720" link at the head of the full list as well.
        assertEquals("720", service.getContentLinks().get(0).getName());
    }
}
