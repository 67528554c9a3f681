package com.welvovio.nigmax.core.items.manga;

/**
 * Genres as the templates give them: by index, so the order of the constants is the stored format.
 */
public enum MangaGenre {
    action, adventure, comedy, drama, fantasy, horror, mystery, romance, sci_fi, slice_of_life, sports,
    supernatural, thriller, historical, psychological, school, martial_arts, mecha, music, shoujo, shounen,
    seinen, josei, isekai, harem, ecchi, tragedy, military, magic, parody
}
