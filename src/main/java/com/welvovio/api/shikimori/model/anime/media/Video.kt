package com.welvovio.api.shikimori.model.anime.media

import com.welvovio.api.shikimori.utils.Utils
import java.io.Serializable

/**
 * A trailer, opening or other clip on a video site; its kind is the label shown on its card.
 */
class Video : Serializable {
    var name: String? = null
        get() = Utils.itemOrEmpty(field)
    var kind: String? = null
        get() = Utils.itemOrEmpty(field)
    var imageUrl: String? = null
        get() = Utils.itemOrEmpty(field)
    var playerUrl: String? = null
        get() = Utils.itemOrEmpty(field)
}
