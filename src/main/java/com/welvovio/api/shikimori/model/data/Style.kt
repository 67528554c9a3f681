package com.welvovio.api.shikimori.model.data

import com.welvovio.api.shikimori.utils.Utils
import java.io.Serializable

/**
 * A user's page style (styles/:id): the CSS the user wrote for their profile.
 */
class Style : Serializable {
    var ownerId: Int = 0
    var css: String? = null
        get() = Utils.itemOrEmpty(field)
}
