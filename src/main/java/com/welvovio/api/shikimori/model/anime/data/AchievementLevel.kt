/*
 * One level of an Achievement's levels list: its number, its Russian texts, which read as "" when
 * missing, and its picture.
 */
package com.welvovio.api.shikimori.model.anime.data

import com.welvovio.api.shikimori.utils.Utils
import com.welvovio.api.shikimori.utils.fixShikimoriUrl
import java.io.Serializable

class AchievementLevel : Serializable {
    var level: Int = 0
    var titleRu: String? = null
        get() = Utils.itemOrEmpty(field)
    var textRu: String? = null
        get() = Utils.itemOrEmpty(field)
    var progressTitleRu: String? = null
        get() = Utils.itemOrEmpty(field)
    /**
     * The stored value is read through fixShikimoriUrl, as the other models' pictures are.
     */
    var image: String? = null
        get() = fixShikimoriUrl(field)
}
