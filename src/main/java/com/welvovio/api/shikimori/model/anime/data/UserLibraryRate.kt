package com.welvovio.api.shikimori.model.anime.data

import com.welvovio.api.shikimori.model.anime.Anime
import com.welvovio.api.shikimori.model.anime.Manga
import com.welvovio.api.shikimori.utils.Utils
import defpackage.LibraryStatus
import java.io.Serializable

/**
 * One entry of a user's list (users/:id/anime_rates or manga_rates): the rate with its user and title. The
 * list of the other kind has no anime (or manga): its getter then gives an empty one.
 */
class UserLibraryRate : Serializable {
    var id: Int = 0
    var score: Int = 0
    var status: LibraryStatus? = null
        get() = field ?: LibraryStatus.PLANNED
    var text: String? = null
        get() = Utils.itemOrEmpty(field)
    var textHtml: String? = null
        get() = Utils.itemOrEmpty(field)
    var episodes: Int = 0
    var chapters: Int = 0
    var volumes: Int = 0
    var rewatches: Int = 0
    var user: User? = null
        get() = field ?: User()
    var anime: Anime? = null
        get() = field ?: Anime()
    var manga: Manga? = null
        get() = field ?: Manga()

    class User : Serializable {
        var id: Int = 0
    }
}
