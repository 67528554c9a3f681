/*
 * Converts Anistar API models into app models: a page of titles into a MovieList, one title into a
 * MovieFull, and an episode list into one default season with one default translation. The details
 * conversion reads year, genres, series and authors from labelled key/value pairs, and reuses a
 * Shikimori id from history. The episode conversion groups consecutive entries with the same sort
 * value into one list of variants, each offering 480p and 720p links.
 */
package com.welvovio.apps.anilabx3.adapters;

import com.welvovio.api.anistar.model.AdditionalData;
import com.welvovio.api.anistar.model.Anime;
import com.welvovio.api.anistar.model.Animes;
import com.welvovio.api.anistar.model.Episodes;
import com.welvovio.apps.anilabx3.managers.Utils;
import com.welvovio.apps.anilabx3.models.Episode;
import com.welvovio.apps.anilabx3.models.Files;
import com.welvovio.apps.anilabx3.models.Images;
import com.welvovio.apps.anilabx3.models.Info;
import com.welvovio.apps.anilabx3.models.Movie;
import com.welvovio.apps.anilabx3.models.MovieFull;
import com.welvovio.apps.anilabx3.models.MovieList;
import com.welvovio.apps.anilabx3.models.Season;
import com.welvovio.apps.anilabx3.models.Translation;
import com.welvovio.apps.anilabx3.models.orm.HistoryInfo;
import com.welvovio.nigmax.core.items.ContentType;
import com.welvovio.nigmax.core.items.anime.BaseSeasonItem;
import com.welvovio.nigmax.core.items.anime.BaseTranslationItem;
import com.welvovio.nigmax.core.items.content.model.LinkItem;
import com.welvovio.nigmax.core.items.helpers.HashHelper;
import com.welvovio.nigmax.core.utils.GULinks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class AnistarAdapter {

    public MovieList getConvertedMovieList(Animes animesObj, int nextPage, long serviceId) {
        MovieList movieList = new MovieList();

        movieList.setStatus("success");
        movieList.setPage(nextPage);

        ArrayList<Movie> movies = new ArrayList<>();

        // Unlike the Animedia adapter, there is no null check, so every entry and its poster must
        // be non-null.
        for (Anime anime : animesObj.getAnimes()) {
            Movie movie = new Movie();
            Info info = new Info();
            Images images = new Images();

            movie.setId(-1L);
            movie.setMovieService(serviceId);

            movie.setTitle(anime.getFullTitle());
            movie.setAdditionalTitle(anime.getAnimeAdditionalTitle());
            // List ids hash the tag "anistar" with the numeric id; the details conversion hashes
            // the numeric id alone.
            movie.setMovieId(HashHelper.getAHash2("anistar", String.valueOf(anime.getId())));
            movie.setMovieLink(String.valueOf(anime.getId()));

            images.setOriginal(anime.getPoster().getFullImage());
            images.setThumbnail(anime.getPoster().getFullImage());
            info.setImages(images);
            movie.setInfo(info);

            movies.add(movie);
        }

        movieList.setMovies(movies);

        return movieList;
    }

    public MovieFull getConvertedMovieDetails(Anime anime, long serviceId, long movieId) {
        MovieFull movieFull = new MovieFull();

        Movie movie = new Movie();
        Info info = new Info();
        Images images = new Images();

        images.setOriginal(anime.getPoster().getFullImage());
        images.setThumbnail(anime.getPoster().getFullImage());
        info.setImages(images);

        // Labels are matched by substring, on the release year, genre, duration and original
        // author labels. A later pair with a matching label overwrites an earlier value. Genres
        // are split on ", ", and the author becomes a single-element list.
        for (AdditionalData animeAdditionalData : anime.getAdditionalData()) {
            if (animeAdditionalData.getName().contains("Год выпуска:"))
                info.setYear(animeAdditionalData.getValue());
            else if (animeAdditionalData.getName().contains("Жанр:"))
                info.setGenres(Arrays.asList(animeAdditionalData.getValue().split(", ")));
            else if (animeAdditionalData.getName().contains("Продолжительность:"))
                info.setSeries(animeAdditionalData.getValue());
            else if (animeAdditionalData.getName().contains("Год выпуска:"))
                info.setSeries(animeAdditionalData.getValue());
            else if (animeAdditionalData.getName().contains("Автор оригинала:"))
                info.setAuthors(Collections.singletonList(animeAdditionalData.getValue()));
        }

        info.setType(ContentType.ANIME.name());
        movie.setInfo(info);

        movie.setId(movieId);
        movie.setMovieService(serviceId);
        movie.setMovieId(HashHelper.getAHash2(String.valueOf(anime.getId())));
        movie.setMovieLink(String.valueOf(anime.getId()));

        movie.setTitle(anime.getAnimeTitle());
        movie.setAdditionalTitle(anime.getAnimeAdditionalTitle());

        // The Shikimori id is copied from history only when a record exists for this movie id and
        // its id is non-zero.
        HistoryInfo historyInfo = Utils.getHistoryInfo(movie.getMovieId());

        if (historyInfo != null && historyInfo.getShikimoriId() != 0)
            movie.setShikimoriId(historyInfo.getShikimoriId());

        movie.setDescription(anime.getDescription());

        movie.setFilesOrder(true);

        movieFull.setStatus("success");
        movieFull.setMovie(movie);

        return movieFull;
    }

    /**
     * Builds one season and one translation. Adjacent episodes with equal sort values become
     * variants in one list. For sort values "1", "1", "2" the translation receives [[e1a, e1b],
     * [e2]]. Equal values that are not adjacent start separate lists.
     */
    public ArrayList<Season> getConvertedMovieFiles(Episodes episodesObj) {
        ArrayList<Season> seasons = new ArrayList<>();

        Season season = new Season();
        Translation translation = new Translation();

        String previousEpisodeNumber = null;
        ArrayList<Episode> episodes = new ArrayList<>();

        for (com.welvovio.api.anistar.model.Episode episodeObj : episodesObj.getEpisodes()) {
            String number = episodeObj.getSort();

            // A new list starts whenever the sort value changes. A null sort value never equals
            // the previous one, so each such episode gets its own list.
            if (previousEpisodeNumber == null || !previousEpisodeNumber.equals(number))
                episodes = new ArrayList<>();

            Episode episode = new Episode();
            episode.setService(GULinks.getHostName("https://anistar.me/api/"));
            // Marks the episode as one of possibly several variants sharing a list.
            episode.setHasEpisodeVariants(true);

            episode.setSeasonPart(BaseSeasonItem.DEFAULT_SEASON_NAME);
            episode.setTranslationPart(BaseTranslationItem.DEFAULT_TRANSLATION_NAME);
            episode.setPart(episodeObj.getName());
            episode.setContentLink(true);
            episode.setDirectLink(true);

            episode.setOriginalLink(episodeObj.getVideoLink());
            episode.setDownloadLink(episodeObj.getVideoLink());

            // The default link is the standard-quality URL, offered as "480p", and the HD URL is
            // offered as "720p".
            Files files = new Files();
            files.setDefaultLink(episodeObj.getVideoLink());
            files.addLink(new LinkItem("480p", episodeObj.getVideoLink(), false));
            files.addLink(new LinkItem("720p", episodeObj.getVideoLinkHD(), false));
            episode.setFiles(files);

            episodes.add(episode);

            // Only the first episode of a group passes the list to addEpisode. Later variants are
            // appended to that same list object.
            if (previousEpisodeNumber == null || !previousEpisodeNumber.equals(number))
                translation.addEpisode(episodes);

            // Remembered here so the next iteration can tell whether it continues the current
            // group.
            previousEpisodeNumber = number;
        }

        season.addTranslation(translation);
        seasons.add(season);

        return seasons;
    }
}
