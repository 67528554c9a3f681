/*
 * When the server sent no list of a kind, its getter gives a new empty list on each read, so
 * callers can iterate without null checks; the entries are Favourite items.
 */
package com.welvovio.api.shikimori.model.user

import java.io.Serializable

/**
 * A user's favourites (users/:id/favourites), one list per kind.
 */
class Favourites : Serializable {
    var animes: List<Favourite>? = null
        get() = field ?: ArrayList()
    var mangas: List<Favourite>? = null
        get() = field ?: ArrayList()
    var characters: List<Favourite>? = null
        get() = field ?: ArrayList()
    var people: List<Favourite>? = null
        get() = field ?: ArrayList()
    var mangakas: List<Favourite>? = null
        get() = field ?: ArrayList()
    var seyu: List<Favourite>? = null
        get() = field ?: ArrayList()
    var producers: List<Favourite>? = null
        get() = field ?: ArrayList()
}
