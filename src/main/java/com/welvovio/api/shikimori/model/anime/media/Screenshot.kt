/*
 * One screenshot of an anime, from getAnimeScreenshots; both sizes are read through
 * fixShikimoriUrl, as Image's are.
 */
package com.welvovio.api.shikimori.model.anime.media

import com.welvovio.api.shikimori.utils.fixShikimoriUrl
import java.io.Serializable

class Screenshot : Serializable {
    var original: String? = null
        get() = fixShikimoriUrl(field)
    var preview: String? = null
        get() = fixShikimoriUrl(field)
}
