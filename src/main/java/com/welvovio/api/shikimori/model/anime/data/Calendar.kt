package com.welvovio.api.shikimori.model.anime.data

import com.welvovio.api.shikimori.model.anime.Anime
import java.io.Serializable
import java.util.Date

/**
 * An entry of the episodes calendar: the anime and its next episode. A missing date is the epoch, as in Anime.
 */
class Calendar : Serializable {
    var nextEpisode: Int = 0
    var nextEpisodeAt: Date? = null
        get() = field ?: Date(0L)
    var anime: Anime? = null
        get() = field ?: Anime()
}
