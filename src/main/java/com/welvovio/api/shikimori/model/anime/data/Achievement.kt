package com.welvovio.api.shikimori.model.anime.data

import com.google.gson.annotations.SerializedName
import com.welvovio.api.shikimori.utils.Utils
import java.io.Serializable

/**
 * A user's achievement (api/achievements): its neko id and category, the level reached, the progress
 * towards the next one in percent, and every level's texts.
 */
class Achievement : Serializable {
    var nekoId: String? = null
        get() = Utils.itemOrEmpty(field)
    var category: String? = null
        get() = Utils.itemOrEmpty(field)
    var titleRu: String? = null
        get() = Utils.itemOrEmpty(field)
    var progressTitleZeroLevelRu: String? = null
        get() = Utils.itemOrEmpty(field)

    @SerializedName("level")
    var currentLevel: Int = 0
    var progress: Int = 0
    var levels: ArrayList<AchievementLevel>? = null
        get() = field ?: ArrayList()
}
