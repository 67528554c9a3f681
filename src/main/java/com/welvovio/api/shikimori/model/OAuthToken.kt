package com.welvovio.api.shikimori.model

/**
 * The answer of the OAuth token call: createdAt is in seconds since the epoch, expiresIn in seconds.
 */
class OAuthToken {
    var accessToken: String = ""
    var refreshToken: String = ""
    var tokenType: String = ""
    var createdAt: Long = 0
    var expiresIn: Long = 0
}
