/*
 * Holds one season's name, link and translations; a new season starts named DEFAULT_SEASON_NAME
 * with an empty link and no translations, and parsers fill it through the setters and the live
 * translations map.
 */
package com.welvovio.nigmax.core.items.anime;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * One season of an anime: its name, its link and its translations keyed in natural order.
 */
public class BaseSeasonItem implements Serializable {
    public static String DEFAULT_SEASON_NAME = "UnknownSeason";
    private String seasonName;
    private String seasonLink;
    private final Map<String, BaseTranslationItem> translations;

    public BaseSeasonItem(String ahash) {
        seasonName = DEFAULT_SEASON_NAME;
        seasonLink = "";
        translations = new TreeMap<>(BaseAnimeItem.mapComparatorByNature);
    }

    public String getSeasonName() {
        return seasonName;
    }

    public void setSeasonName(String seasonName) {
        this.seasonName = seasonName;
    }

    public String getSeasonLink() {
        return seasonLink;
    }

    public void setSeasonLink(String seasonLink) {
        this.seasonLink = seasonLink;
    }

    /**
     * The map itself, not a copy: translations put here keep the natural key order.
     */
    public Map<String, BaseTranslationItem> getTranslations() {
        return translations;
    }
}
