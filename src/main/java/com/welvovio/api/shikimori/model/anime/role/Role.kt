package com.welvovio.api.shikimori.model.anime.role

import java.io.Serializable

/**
 * A character of a title with its roles ("Main", "Supporting").
 */
class Role : Serializable {
    var roles: List<String>? = null
        get() = field ?: ArrayList()
    var character: Character? = null
}
