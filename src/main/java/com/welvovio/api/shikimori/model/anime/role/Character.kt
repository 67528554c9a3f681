/*
 * A character of a title, or a person, as getCharacterInfo and getPersonInfo give it; the text
 * getters give "" for null.
 */
package com.welvovio.api.shikimori.model.anime.role

import com.google.gson.annotations.SerializedName
import com.welvovio.api.shikimori.model.anime.media.Image
import com.welvovio.api.shikimori.utils.Utils
import java.io.Serializable

class Character : Serializable {
    var id: Int = 0
    var name: String? = null
        get() = Utils.itemOrEmpty(field)

    @SerializedName("russian")
    var russianName: String? = null
        get() = Utils.itemOrEmpty(field)
    /**
     * Never null: a missing picture reads as an empty Image.
     */
    var image: Image? = null
        get() = field ?: Image()
    var description: String? = null
        get() = Utils.itemOrEmpty(field)
}
