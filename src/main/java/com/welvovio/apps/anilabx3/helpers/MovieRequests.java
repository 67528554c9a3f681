package com.welvovio.apps.anilabx3.helpers;

import com.welvovio.api.shikimori.model.anime.Anime;
import com.welvovio.api.shikimori.model.anime.Manga;
import com.welvovio.apps.anilabx3.models.Movie;
import com.welvovio.apps.anilabx3.network.ShikimoriApi;
import com.welvovio.apps.anilabx3.network.ShikimoriLibApi;

import io.reactivex.Single;

/**
 * Loads the Shikimori title that a title is bound to: by the bound Shikimori id, or, while none is bound (id 0), by
 * the title's name. A name that matches nothing ends the Single with a NullPointerException, which the description
 * tab takes as a failed automatic binding.
 */
public final class MovieRequests {

    /** The name of the Shikimori service's ContentApi (ApiRegistry). */
    public static final String SHIKIMORI_API_NAME = ShikimoriApi.SERVICE_NAME;

    private MovieRequests() {
    }

    public static Single<Anime> loadAnime(Movie movie) {
        return Single.fromCallable(() -> movie.getShikimoriId() > 0
                ? ShikimoriLibApi.getAnimeInfo(movie.getShikimoriId()) : ShikimoriLibApi.findAnime(movie.getTitle()));
    }

    /** Only a bound manga is found: Shikimori's search by name (ShikimoriLibApi.findAnime) gives anime. */
    public static Single<Manga> loadManga(Movie movie) {
        return Single.fromCallable(() -> movie.getShikimoriId() > 0
                ? com.welvovio.api.shikimori.ShikimoriApi.INSTANCE.getMangaInfo(movie.getShikimoriId()) : null);
    }
}
