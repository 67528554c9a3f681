/*
 * Holds a nickname and an API access token that Gson maps to the "api_access_token" key.
 */
package com.welvovio.api.shikimori.model

import com.welvovio.api.shikimori.utils.Utils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Credentials {
    var nickname: String = ""
    @Expose
    @SerializedName("api_access_token")
    var apiAccessToken: String = ""
        get() = Utils.itemOrEmpty(field)
}
