package com.welvovio.api.shikimori.model.anime.media

import com.welvovio.api.shikimori.utils.fixShikimoriUrl
import java.io.Serializable

/**
 * The sizes of a poster, a character's picture or a user's avatar. Each getter gives a full URL, or "" when the
 * size is missing.
 */
class Image : Serializable {
    var original: String? = null
        get() = fixShikimoriUrl(field)
    var preview: String? = null
        get() = fixShikimoriUrl(field)
    var x96: String? = null
        get() = fixShikimoriUrl(field)
    var x160: String? = null
        get() = fixShikimoriUrl(field)
}
