package com.welvovio.api.shikimori.model.anime.data

import com.google.gson.annotations.SerializedName
import com.welvovio.api.shikimori.utils.Utils

/**
 * The signed-in user (users/whoami) with the address of their avatar. A user id of 0 stands for no user.
 */
class UserInfo {
    @SerializedName("id")
    var userId: Int = 0

    var nickname: String? = null
        get() = Utils.itemOrEmpty(field)

    var avatar: String? = null
        get() = Utils.itemOrEmpty(field)
}
