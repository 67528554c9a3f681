package com.welvovio.api.shikimori.model.anime.data

import com.welvovio.api.shikimori.utils.Utils
import defpackage.LibraryStatus
import java.io.Serializable

/**
 * A user's rate of one anime or manga (api/v2/user_rates). A new one has id 0, which means no rate yet,
 * and the status PLANNED.
 */
class UserRate : Serializable {
    var id: Int = 0
    var userId: Int = 0
    var score: Int = 0
    var status: LibraryStatus? = null
        get() = field ?: LibraryStatus.PLANNED
    var rewatches: Int = 0
    var episodes: Int = 0
    var volumes: Int = 0
    var chapters: Int = 0
    var text: String? = null
        get() = Utils.itemOrEmpty(field)
    var textHtml: String? = null
        get() = Utils.itemOrEmpty(field)
}
