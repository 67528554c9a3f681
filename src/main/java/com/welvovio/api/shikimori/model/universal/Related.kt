package com.welvovio.api.shikimori.model.universal

import com.welvovio.api.shikimori.model.anime.Anime
import com.welvovio.api.shikimori.model.anime.Manga
import java.io.Serializable

/**
 * A title related to another one. It is an anime or a manga: the other getter gives an empty one, with id 0.
 */
class Related : Serializable {
    var anime: Anime? = null
        get() = field ?: Anime()
    var manga: Manga? = null
        get() = field ?: Manga()
}
