/*
 * Serializable genre record with an integer id; each string property getter returns
 * Utils.itemOrEmpty applied to the stored field, not the raw value.
 */
package com.welvovio.api.shikimori.model.anime.data

import com.welvovio.api.shikimori.utils.Utils
import java.io.Serializable

class Genre : Serializable {
    var id: Int = 0

    var name: String? = null
        get() = Utils.itemOrEmpty(field)

    var russian: String? = null
        get() = Utils.itemOrEmpty(field)

    var kind: String? = null
        get() = Utils.itemOrEmpty(field)
}
