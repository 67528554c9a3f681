package com.welvovio.api.shikimori.model.user

import com.welvovio.api.shikimori.utils.Utils
import com.welvovio.api.shikimori.utils.fixShikimoriUrl
import java.io.Serializable

/**
 * A favourite title, character or person; image is its small picture as the server gives it (often a path),
 * previewImage the full URL of it.
 */
class Favourite : Serializable {
    var id: Int = 0
    var name: String? = null
        get() = Utils.itemOrEmpty(field)
    var russian: String? = null
        get() = Utils.itemOrEmpty(field)
    var image: String? = null
        get() = Utils.itemOrEmpty(field)
    val previewImage: String
        get() = fixShikimoriUrl(image)
}
