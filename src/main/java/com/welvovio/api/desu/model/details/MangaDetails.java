/*
 * Gson wrapper whose response key holds the Manga; getManga returns a new Manga with UNDEFINED
 * statuses when that key is absent.
 */
package com.welvovio.api.desu.model.details;

import com.google.gson.annotations.SerializedName;

public final class MangaDetails {

    @SerializedName(
            value = "response"
    )
    private Manga manga;

    public final Manga getManga() {
        return this.manga == null ? new Manga() : this.manga;
    }

    public final void setManga(Manga manga) {
        this.manga = manga;
    }
}
