/*
 * Converts Anime365 API models into the app's models. getConvertedMovieDetails builds a MovieFull
 * from an anime. getConvertedMovieFiles puts every episode under one default season and one
 * default translation. getConvertedEpisodeData groups an episode's translations by translation
 * type. The Site argument chooses poster URLs and the host whose name becomes each episode's
 * service, and the methods share no state.
 */
package com.welvovio.apps.anilabx3.adapters;

import android.text.TextUtils;

import com.welvovio.api.anime365.model.Anime;
import com.welvovio.api.anime365.model.Episode;
import com.welvovio.api.anime365.model.Episodes;
import com.welvovio.api.anime365.model.Genres;
import com.welvovio.api.anime365.model.Translations;
import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.helpers.ItemsBuilder;
import com.welvovio.apps.anilabx3.models.Images;
import com.welvovio.apps.anilabx3.models.Info;
import com.welvovio.apps.anilabx3.models.Movie;
import com.welvovio.apps.anilabx3.models.MovieFull;
import com.welvovio.apps.anilabx3.models.Season;
import com.welvovio.apps.anilabx3.models.Translation;
import com.welvovio.apps.anilabx3.models.TranslationVariant;
import com.welvovio.nigmax.core.items.ContentType;
import com.welvovio.nigmax.core.items.helpers.HashHelper;
import com.welvovio.nigmax.core.utils.GULinks;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class Anime365Adapter {

    public MovieFull getConvertedMovieDetails(Anime anime, long serviceId, Long movieId, com.welvovio.api.anime365.utils.Site site) {
        MovieFull movieFull = new MovieFull();

        Movie movie = new Movie();
        Info info = new Info();
        Images images = new Images();

        images.setOriginal(anime.getPosterUrlOriginal(site));
        images.setThumbnail(anime.posterUrlSmallOriginal(site));
        info.setImages(images);

        info.setYear(String.valueOf(anime.getYear()));

        List<Genres> genresArrayList = anime.getGenres();
        List<String> titleList = new ArrayList<>();

        for (Genres g : genresArrayList) {
            titleList.add(g.getTitle());
        }

        info.setGenres(titleList);
        info.setSeries(anime.getNumberOfEpisodesStr());

        info.setAired(anime.getSeason());

        movie.setInfo(info);

        // Screenshots are set to an empty list rather than left unset, since this source supplies
        // none.
        info.setScreenshots(new ArrayList<>());
        // An isHentai() value of 0 gives ANIME and any other value gives HENTAI; the enum
        // constant's name is stored as a string.
        info.setType((anime.isHentai() == 0 ? ContentType.ANIME : ContentType.HENTAI).name());

        movie.setId(movieId);
        movie.setMovieService(serviceId);
        // movieId is a hash of the anime URL, while movieLink keeps the URL itself.
        movie.setMovieId(HashHelper.getAHash2(anime.getUrl()));
        movie.setMovieLink(anime.getUrl());

        // The English title is used unless it is an empty string, in which case romaji is used;
        // the additional title prefers Russian and falls back to Japanese. Only emptiness is
        // checked, not null.
        movie.setTitle(!anime.getTitles().getEn().isEmpty() ? anime.getTitles().getEn() : anime.getTitles().getRomaji());
        movie.setAdditionalTitle(!anime.getTitles().getRu().isEmpty() ? anime.getTitles().getRu() : anime.getTitles().getJa());

        // Only the first description is used, and with no descriptions the movie's description
        // stays unset.
        if (anime.getDescriptions().size() > 0) {
            movie.setDescription(anime.getDescriptions().get(0).getValue());
        }

        // The MyAnimeList id is stored in the Shikimori id field.
        movie.setShikimoriId(anime.getMyAnimeListId());

        movie.setFilesOrder(true);

        movieFull.setStatus("success");
        movieFull.setMovie(movie);

        return movieFull;
    }

    public ArrayList<Season> getConvertedMovieFiles(Episodes episodes, com.welvovio.api.anime365.utils.Site site) {
        ArrayList<Season> seasons = new ArrayList<>();

        Season season = new Season();
        Translation translation = new Translation();

        for (Episode episode : episodes.getEpisodes()) {
            ArrayList<com.welvovio.apps.anilabx3.models.Episode> episodeArrayList = new ArrayList<>();

            // Season and translation names come from the freshly built default Season and
            // Translation. The service is the host name of whichever base URL the site selects,
            // and the episode id becomes a string.
            com.welvovio.apps.anilabx3.models.Episode episodeItem = ItemsBuilder.createEpisodeItem(GULinks.getHostName(site == com.welvovio.api.anime365.utils.Site.ANIME365 ? "https://smotret-anime.ru" : "https://hentai365.ru"),
                    season.getSeasonName(),
                    translation.getTranslationName(),
                    episode.getEpisodeFull(),
                    String.valueOf(episode.getId()),
                    false,
                    true);

            episodeArrayList.add(episodeItem);

            // Each episode goes in as its own one-element list, so the translation ends up with
            // one list per episode, in API order.
            translation.addEpisode(episodeArrayList);
        }

        season.addTranslation(translation);
        seasons.add(season);

        return seasons;
    }

    /**
     * Builds one TranslationVariant per translation and files it under its type. TreeMap keeps the
     * keys in the enum's declaration order. Two translations whose type strings match after
     * upper-casing share one list, in input order.
     */
    public TreeMap<TranslationVariant.TranslationType, List<TranslationVariant>> getConvertedEpisodeData(Episode episode, boolean replaceHost) {
        TreeMap<TranslationVariant.TranslationType, List<TranslationVariant>> convertedList = new TreeMap<>();

        for (Translations translations : episode.getTranslations()) {
            TranslationVariant variant = new TranslationVariant();
            // && binds tighter than ||, so the "unknown" string is used when there are no authors
            // or the only author is an empty string. Otherwise the names are joined, e.g. ["A",
            // "B"] becomes "A & B".
            variant.setAuthor(translations.getAuthorsList().size() == 0 || translations.getAuthorsList().size() == 1 && translations.getAuthorsList().get(0).isEmpty() ?
                    AniLabXApplication.getInstance().getResources().getString(R.string.translation_type_unknown) :
                    TextUtils.join(" & ", translations.getAuthorsList())
            );
            // Enum.valueOf throws IllegalArgumentException if the upper-cased quality or type
            // string matches no constant, and that aborts the whole conversion.
            variant.setQualityType(TranslationVariant.QualityType.valueOf(translations.getQualityType().toUpperCase(Locale.ROOT)));
            // With replaceHost set, the hentai365 host in the embed URL is replaced by the
            // smotret-anime host; otherwise the URL is kept as it is.
            variant.setOriginalUrl(replaceHost ? translations.getEmbedUrl().replace("https://hentai365.ru", "https://smotret-anime.ru") : translations.getEmbedUrl());

            TranslationVariant.TranslationType translationType = TranslationVariant.TranslationType.valueOf(translations.getType().toUpperCase(Locale.ROOT));

            // The first variant of a type creates that type's list; later variants of the same
            // type are appended to it.
            if (convertedList.get(translationType) == null) {
                List<TranslationVariant> variants = new ArrayList<>();
                variants.add(variant);
                convertedList.put(translationType, variants);
            } else {
                convertedList.get(translationType).add(variant);
            }
        }

        return convertedList;
    }
}
