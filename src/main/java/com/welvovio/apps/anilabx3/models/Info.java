package com.welvovio.apps.anilabx3.models;

import com.welvovio.nigmax.core.items.manga.BaseMangaItem;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A title's facts: images, genres, authors, status and type, and how its files are ordered.
 */
@Getter
@Setter
public class Info implements Serializable {
    private Images images;
    private List<String> genres;
    private List<String> authors;
    private String studio;
    private String year;
    private String aired;
    /** The number of episodes, as the source writes it. */
    private String series;
    private String production;
    private List<String> producers;
    /** Who dubbed it. */
    private List<String> postscoring;
    private BaseMangaItem.MangaStatusKind mangaStatus;
    private String status;
    private boolean online;
    private boolean torrent;
    private List<String> screenshots;
    private String type;
    private boolean filesOrder;
}
