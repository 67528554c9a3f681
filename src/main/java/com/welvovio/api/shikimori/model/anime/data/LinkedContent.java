/*
 * Declares, as abstract getters a subclass must supply, the data for one linked title: id, kind,
 * status, names, airing date, score, image, episode and chapter counts, description and genres.
 */
package com.welvovio.api.shikimori.model.anime.data;

import com.welvovio.api.shikimori.model.anime.media.Image;

import java.util.List;

import defpackage.ContentKind;
import defpackage.ContentStatus;

public abstract class LinkedContent {

    public abstract int getId();

    public abstract ContentKind getKind();

    public abstract ContentStatus getStatus();

    public abstract String getName();

    public abstract String getRussianName();

    /**
     * The airing date is returned as a String, not a date type.
     */
    public abstract String getAiredOn();

    public abstract String getScore();

    public abstract Image getImage();

    public abstract int getEpisodes();

    public abstract int getEpisodesAired();

    public abstract int getChapters();

    public abstract String getDescription();

    public abstract List<Genre> getGenres();
}
