package com.welvovio.api.shikimori.model.anime.data

import java.io.Serializable

/**
 * One bar of the scores chart: the score (name) and how many users gave it (value).
 */
class Rate : Serializable {
    var name: Int = 0
    var value: Int = 0
}
