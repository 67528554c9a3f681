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
    private BaseMangaItem.MangaStatusKind mangaStatus;
    private String status;
    private boolean online;
    private boolean torrent;
    private List<String> screenshots;
    private String type;
    private boolean filesOrder;
}
