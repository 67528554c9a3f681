package com.welvovio.api.shikimori.model.user

import com.welvovio.api.shikimori.model.anime.media.Image
import com.welvovio.api.shikimori.utils.Utils
import java.io.Serializable

/**
 * A user's profile (users/:id): avatar, nickname, the short facts ("Male", "25 years"), the about-me HTML, the
 * style id and how many titles each list holds.
 */
class Info : Serializable {
    var nickname: String? = null
        get() = Utils.itemOrEmpty(field)
    var image: Image? = null
        get() = field ?: Image()
    var commonInfo: MutableList<String>? = null
        get() = field ?: ArrayList()
    var aboutHtml: String? = null
        get() = Utils.itemOrEmpty(field)
    var styleId: Int = 0
    var stats: Stats? = null
        get() = field ?: Stats()

    class Stats : Serializable {
        var statuses: Statuses? = null
            get() = field ?: Statuses()
    }

    class Statuses : Serializable {
        var anime: List<ContentStatus>? = null
            get() = field ?: ArrayList()
        var manga: List<ContentStatus>? = null
            get() = field ?: ArrayList()
    }
}
