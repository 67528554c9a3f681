/*
 * Turns relative Shikimori paths into absolute links using the main site URL, and resets the
 * stored nickname and API access token.
 */
package com.welvovio.api.shikimori.utils

import com.welvovio.api.shikimori.ShikimoriApi

@Suppress("SpellCheckingInspection")
var SHIKIMORI_MAIN_URL = "https://shikimori.org"
    private set

@Suppress("SpellCheckingInspection")
fun fixShikimoriUrl(url: String?): String =
    when {
        url == null -> ""
        // Any string that does not start with "http" is treated as relative: "/animes/1" becomes
        // the main URL followed by "/animes/1".
        !url.startsWith("http") -> SHIKIMORI_MAIN_URL + url
        else -> url
    }

/**
 * Clears shikimori credentials - api tokens and user nickname
 */
fun clearCredentials() {
    ShikimoriApi.credentials.nickname = ""
    ShikimoriApi.credentials.apiAccessToken = ""
}
