/*
 * Converts Animedia API results into app models: list pages into a MovieList, a title into a
 * MovieFull, seasons into Season objects, and an episode list into nested episode lists.
 * getConvertedMovieSeasons fetches episodes itself, through AnimediaLibApi, only when a title has
 * exactly one season. Seasons of a multi-season title come back without translations, and
 * getConvertedMovieEpisodes converts an episode list for a given season title. The details
 * conversion reuses a Shikimori id stored in history for the same movie id.
 */
package com.welvovio.apps.anilabx3.adapters;

import com.welvovio.api.animediatv.model.Anime;
import com.welvovio.api.animediatv.model.AnimeFull;
import com.welvovio.apps.anilabx3.helpers.ItemsBuilder;
import com.welvovio.apps.anilabx3.managers.Utils;
import com.welvovio.apps.anilabx3.models.Episode;
import com.welvovio.apps.anilabx3.models.Images;
import com.welvovio.apps.anilabx3.models.Info;
import com.welvovio.apps.anilabx3.models.Movie;
import com.welvovio.apps.anilabx3.models.MovieFull;
import com.welvovio.apps.anilabx3.models.MovieList;
import com.welvovio.apps.anilabx3.models.Season;
import com.welvovio.apps.anilabx3.models.Translation;
import com.welvovio.apps.anilabx3.models.orm.HistoryInfo;
import com.welvovio.apps.anilabx3.network.AnimediaLibApi;
import com.welvovio.nigmax.core.items.ContentType;
import com.welvovio.nigmax.core.items.anime.BaseTranslationItem;
import com.welvovio.nigmax.core.items.helpers.HashHelper;
import com.welvovio.nigmax.core.utils.GULinks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnimediaAdapter {

    public MovieList getConvertedMovieList(List<Anime> animeList, int nextPage, long serviceId) {
        MovieList movieList = new MovieList();

        movieList.setStatus("success");
        movieList.setPage(nextPage);

        ArrayList<Movie> movies = new ArrayList<>();

        for (Anime anime : animeList) {
            // Null entries in the API list are skipped, so the result can be shorter than the
            // input.
            if (anime == null) continue;

            Movie movie = new Movie();
            Info info = new Info();
            Images images = new Images();

            // Every list entry gets id -1 here, whereas getConvertedMovieDetails receives the id
            // from its caller.
            movie.setId(-1L);
            movie.setMovieService(serviceId);

            movie.setTitle(anime.getTitle());
            // List entries hash the tag "animedia" together with the numeric id. movieLink keeps
            // only the numeric id as a string.
            movie.setMovieId(HashHelper.getAHash2("animedia", String.valueOf(anime.getId())));
            movie.setMovieLink(String.valueOf(anime.getId()));

            images.setOriginal(anime.getPic());
            images.setThumbnail(anime.getPic());
            info.setImages(images);
            movie.setInfo(info);

            movies.add(movie);
        }

        movieList.setMovies(movies);

        return movieList;
    }

    public MovieFull getConvertedMovieDetails(AnimeFull animeFull, String url, long serviceId, long movieId) {
        MovieFull movieFull = new MovieFull();

        Movie movie = new Movie();
        Info info = new Info();
        Images images = new Images();

        images.setOriginal(animeFull.getPic());
        images.setThumbnail(animeFull.getPic());
        info.setImages(images);

        // Categories are split on "," alone, so surrounding spaces stay in the genre names: "a, b"
        // gives ["a", " b"]. Arrays.asList returns a fixed-size list.
        info.setGenres(Arrays.asList(animeFull.getCategories().split(",")));
        movie.setInfo(info);

        info.setType(ContentType.ANIME.name());

        movie.setId(movieId);
        movie.setMovieService(serviceId);
        movie.setMovieId(HashHelper.getAHash2(url));
        movie.setMovieLink(url);

        movie.setTitle(animeFull.getTitle());

        // History is looked up by the hashed URL, and a stored Shikimori id is copied only when a
        // record exists and the id is non-zero.
        HistoryInfo historyInfo = Utils.getHistoryInfo(movie.getMovieId());

        if (historyInfo != null && historyInfo.getShikimoriId() != 0)
            movie.setShikimoriId(historyInfo.getShikimoriId());

        movie.setDescription(animeFull.getDescription());

        movie.setFilesOrder(true);

        movieFull.setStatus("success");
        movieFull.setMovie(movie);

        return movieFull;
    }

    /**
     * Builds one Season per season entry, in order, each linked to the title URL.
     */
    public ArrayList<Season> getConvertedMovieSeasons(AnimeFull animeFull, String url, long serviceId) {
        ArrayList<Season> convertedSeasonsArrayList = new ArrayList<>();

        for (int s = 0; s < animeFull.getSeason().size(); s++) {
            Season season = new Season(animeFull.getSeason().get(s));
            season.setSeasonLink(url);

            // Episodes are filled in here only for a single season; with two or more seasons each
            // Season comes back empty.
            if (animeFull.getSeason().size() == 1)
                createEpisodesForSingleSeason(url, season);

            convertedSeasonsArrayList.add(season);
        }
        return convertedSeasonsArrayList;
    }

    /**
     * Requests episodes for the URL with argument 1 and puts them, in returned order, under the
     * default translation of the given season. Each episode is added as its own one-element list.
     */
    private void createEpisodesForSingleSeason(String url, Season season) {
        Translation translation = new Translation();

        List<com.welvovio.api.animediatv.model.Episode> episodeList = AnimediaLibApi.getEpisodes(url, 1);

        for (com.welvovio.api.animediatv.model.Episode mEpisode : episodeList) {
            ArrayList<Episode> episodes = new ArrayList<>();
            Episode episode = ItemsBuilder.createEpisodeItem(
                    GULinks.getHostName(mEpisode.getVideoUrl()),
                    season.getSeasonName(),
                    BaseTranslationItem.DEFAULT_TRANSLATION_NAME,
                    mEpisode.getName(),
                    mEpisode.getVideoUrl(),
                    mEpisode.getVideoUrl(),
                    true,
                    true
            );


            episode.setService(GULinks.getHostName(mEpisode.getVideoUrl()));
            episode.setSeasonPart(season.getSeasonName());
            episode.setTranslationPart(BaseTranslationItem.DEFAULT_TRANSLATION_NAME);
            episode.setPart(mEpisode.getName());
            episode.setDirectLink(true);
            episode.setOriginalLink(mEpisode.getVideoUrl());
            episode.setDownloadLink(mEpisode.getVideoUrl());

            episodes.add(episode);
            translation.addEpisode(episodes);
        }

        season.addTranslation(translation);
    }

    public ArrayList<ArrayList<Episode>> getConvertedMovieEpisodes(String seasonTitle, List<com.welvovio.api.animediatv.model.Episode> episodeList) {
        ArrayList<ArrayList<Episode>> convertedEpisodeArrayList = new ArrayList<>();

        for (com.welvovio.api.animediatv.model.Episode mEpisode : episodeList) {
            ArrayList<Episode> episodes = new ArrayList<>();
            Episode episode = new Episode();

            // The service is the host name of the fixed Animedia API address, not of each video
            // URL.
            episode.setService(GULinks.getHostName("http://ios.animedia.tv/api/"));
            episode.setSeasonPart(seasonTitle);
            episode.setTranslationPart(BaseTranslationItem.DEFAULT_TRANSLATION_NAME);
            episode.setPart(mEpisode.getName());
            // Episodes are flagged as content links and direct links, and the video URL serves as
            // both the original link and the download link.
            episode.setContentLink(true);
            episode.setDirectLink(true);

            episode.setOriginalLink(mEpisode.getVideoUrl());
            episode.setDownloadLink(mEpisode.getVideoUrl());

            episodes.add(episode);
            // Each episode is wrapped in its own inner list, so the outer list has exactly one
            // entry per input episode.
            convertedEpisodeArrayList.add(episodes);
        }

        return convertedEpisodeArrayList;
    }
}
