/*
 * Lazily creates a single item factory from a class registered through setInstanceClass, and uses
 * it to build empty manga and anime items stamped with their parser's id, title and URI. The
 * static makeMangaItem and makeAnimeItem go through getInstance, so subclasses override
 * createMangaItem or createAnimeItem to supply their own item types. The nested Simple classes are
 * the default concrete items, and each one builds the next level of the item hierarchy.
 */
package com.welvovio.nigmax.core.items;

import com.welvovio.nigmax.core.items.anime.BaseAnimeItem;
import com.welvovio.nigmax.core.items.anime.BaseEpisodeItem;
import com.welvovio.nigmax.core.items.anime.BaseSeasonItem;
import com.welvovio.nigmax.core.items.anime.BaseSimpleItem;
import com.welvovio.nigmax.core.items.anime.BaseTranslationItem;
import com.welvovio.nigmax.core.items.manga.BaseChapterItem;
import com.welvovio.nigmax.core.items.manga.BaseMangaItem;
import com.welvovio.nigmax.core.parser.ParserClass;

import java.lang.reflect.InvocationTargetException;

public class BaseItemFabric {

    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built instance
     * published by another thread.
     */
    public static volatile BaseItemFabric fabric;
    static Class<? extends BaseItemFabric> clsFabric;
    static final Object symophore = new Object();
    /**
     * Double-checked locking: the second test inside the lock stops two threads from both creating
     * an instance. setInstanceClass must run first, since a null clsFabric throws
     * NullPointerException, which the catch does not cover. On a reflective failure the trace is
     * printed, fabric stays null, and the next call tries again.
     */
    static BaseItemFabric getInstance(){
        if (fabric != null)
            return fabric;
        synchronized (symophore) {
            if (fabric != null)
                return fabric;
            try {
                fabric = clsFabric.getConstructor().newInstance();
            } catch (InstantiationException | IllegalArgumentException | InvocationTargetException | IllegalAccessException | NoSuchMethodException | SecurityException exc) {
                exc.printStackTrace();
            }
        }
        return fabric;
    }

    /**
     * Takes effect only before the first getInstance call; once fabric is set, that instance keeps
     * being returned.
     */
    public static void setInstanceClass(Class<? extends BaseItemFabric> fabricClass) {
        clsFabric = fabricClass;
    }

    public static BaseMangaItem makeMangaItem(ParserClass pc) {
        return getInstance().createMangaItem(pc);
    }


    public static BaseAnimeItem makeAnimeItem(ParserClass pc) {
        return getInstance().createAnimeItem(pc);
    }

    public BaseMangaItem createMangaItem(ParserClass pc) {
        BaseMangaItem item = new SimpleMangaItem();
        item.parserId = pc.parserId;
        item.ParserTitle = pc.title;
        item.parserUri = pc.getParserUri();
        return item;
    }

    public BaseAnimeItem createAnimeItem(ParserClass pc) {
        BaseAnimeItem item = new SimpleAnimeItem();
        item.parserId = pc.parserId;
        item.ParserTitle = pc.title;
        item.parserUri = pc.getParserUri();
        return item;
    }

    public static class SimpleChapterItem extends BaseChapterItem {
        public SimpleChapterItem(String mhash) {
            super(mhash);
        }
    }

    public static class SimpleMangaItem extends BaseMangaItem {

        @Override
        public BaseChapterItem createChapterItem() {
            // Passes the manga's mhash so each chapter is tied to its parent.
            return new SimpleChapterItem(mhash);
        }

    }


    public static class SimpleSimpleItem extends BaseSimpleItem {

    }

    public static class SimpleSeasonItem extends BaseSeasonItem {
        public SimpleSeasonItem(String ahash) {
            super(ahash);
        }

    }

    public static class SimpleAnimeItem extends BaseAnimeItem {

        @Override
        public BaseSimpleItem createSimpleItem() {
            return new SimpleSimpleItem();
        }

        @Override
        public BaseSeasonItem createSeasonItem() {
            // ahash is read when the child is created, so children made before the anime's link is
            // set receive null.
            return new SimpleSeasonItem(ahash);
        }

        @Override
        public BaseTranslationItem createTranslationItem() {
            return new SimpleTranslationItem(ahash);
        }

        @Override
        public BaseEpisodeItem createEpisodeItem() {
            return new SimpleEpisodeItem(ahash);
        }

    }

    public static class SimpleTranslationItem extends BaseTranslationItem {
        public SimpleTranslationItem(String ahash) {
            super(ahash);
        }

    }

    public static class SimpleEpisodeItem extends BaseEpisodeItem {
        public SimpleEpisodeItem(String ahash) {
            super(ahash);
        }

    }

}
