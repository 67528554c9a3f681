package com.welvovio.api.shikimori.model.anime.data

import java.io.Serializable

/**
 * The files name this type only; it gets its members with the code that reads them.
 */
class Studios : Serializable
