package com.welvovio.api.shikimori.model.user

import defpackage.LibraryStatus
import java.io.Serializable

/**
 * How many titles (size) one of a user's lists (name) holds.
 */
class ContentStatus : Serializable {
    var name: LibraryStatus? = null
    var size: Int = 0
}
