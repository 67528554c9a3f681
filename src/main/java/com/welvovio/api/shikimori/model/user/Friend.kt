/*
 * One of a user's friends, from getUserFriends: id, nickname ("" when missing) and avatar; a
 * missing image reads as an empty Image.
 */
package com.welvovio.api.shikimori.model.user

import com.welvovio.api.shikimori.model.anime.media.Image
import com.welvovio.api.shikimori.utils.Utils
import java.io.Serializable

class Friend : Serializable {
    var id: Int = 0
    var nickname: String? = null
        get() = Utils.itemOrEmpty(field)
    var image: Image? = null
        get() = field ?: Image()
}
