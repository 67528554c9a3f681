package com.welvovio.nigmax.core.items;

/**
 * Content categories; BaseAnimeItem defaults to UNKNOWN and also accepts an integer code.
 */
public enum ContentType {
    UNKNOWN,
    ANIME,
    HENTAI,
    HENTAI_ANIME,
    HENTAI_MANGA, YAOI,
    DORAMA,
    MANGA,
    CARTOON,
    COMICS,
    MOVIES_TV,
    PORN,
    LIGHT_NOVEL

}
