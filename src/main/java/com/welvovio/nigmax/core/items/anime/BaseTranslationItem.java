/*
 * One translation of a season: a name, a link, and its episodes in a map ordered by
 * BaseAnimeItem.mapComparatorByNature.
 */
package com.welvovio.nigmax.core.items.anime;

import java.io.Serializable;
import java.util.TreeMap;

public class BaseTranslationItem implements Serializable {
    /**
     * Static and non-final, so changing it affects only translations constructed afterwards.
     */
    public static String DEFAULT_TRANSLATION_NAME = "UnknownTranslation";
    private String translationName;
    private String translationLink;
    private TreeMap<String, BaseEpisodeItem> episodes;

    public TreeMap<String, BaseEpisodeItem> getEpisodes() {
        return episodes;
    }

    /**
     * Replaces the map wholesale; the new map keeps its own comparator, not the natural one set in
     * the constructor.
     */
    public void setEpisodes(TreeMap<String, BaseEpisodeItem> episodes) {
        this.episodes = episodes;
    }

    public BaseTranslationItem(String ahash) {
        translationName = DEFAULT_TRANSLATION_NAME;
        translationLink = "";
        episodes = new TreeMap<String, BaseEpisodeItem>(BaseAnimeItem.mapComparatorByNature);

    }

    public String getTranslationName() {
        return translationName;
    }

    public void setTranslationName(String translationName) {
        this.translationName = translationName;
    }

    public String getTranslationLink() {
        return translationLink;
    }

    public void setTranslationLink(String translationLink) {
        this.translationLink = translationLink;
    }

}
