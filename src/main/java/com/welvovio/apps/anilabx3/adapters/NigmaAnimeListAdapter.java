/*
 * Turns parser-engine anime items into the app's Movie, MovieList, Season and ParseLink models.
 * List conversion gives each item a placeholder id of -1 and only its title, link, hash and
 * images. Details conversion adds genres, status, type and timestamps, plus any Shikimori id
 * stored in history under the item's hash. File conversion walks seasons, translations and
 * episodes in map order into nested lists, and service-link conversion groups a host's video links
 * by quality. The private info helper builds the image block that the list and details conversions
 * share.
 */
package com.welvovio.apps.anilabx3.adapters;

import com.welvovio.apps.anilabx3.managers.Utils;
import com.welvovio.apps.anilabx3.models.Episode;
import com.welvovio.apps.anilabx3.models.Files;
import com.welvovio.apps.anilabx3.models.Images;
import com.welvovio.apps.anilabx3.models.Info;
import com.welvovio.apps.anilabx3.models.Movie;
import com.welvovio.apps.anilabx3.models.MovieFull;
import com.welvovio.apps.anilabx3.models.MovieList;
import com.welvovio.apps.anilabx3.models.ParseLink;
import com.welvovio.apps.anilabx3.models.Season;
import com.welvovio.apps.anilabx3.models.Translation;
import com.welvovio.apps.anilabx3.models.orm.HistoryInfo;
import com.welvovio.nigmax.core.items.ContentType;
import com.welvovio.nigmax.core.items.anime.BaseAnimeItem;
import com.welvovio.nigmax.core.items.anime.BaseEpisodeItem;
import com.welvovio.nigmax.core.items.anime.BaseSeasonItem;
import com.welvovio.nigmax.core.items.anime.BaseTranslationItem;
import com.welvovio.nigmax.core.items.content.BaseContentServiceItem;
import com.welvovio.nigmax.core.items.content.model.ContentServiceConfig;
import com.welvovio.nigmax.core.items.content.model.LinkItem;
import com.welvovio.nigmax.core.items.content.model.Subtitles;
import com.welvovio.nigmax.core.items.manga.MangaGenre;
import com.welvovio.nigmax.core.utils.GUArray;
import com.welvovio.nigmax.core.utils.GULinks;
import com.welvovio.nigmax.core.utils.GUString;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The anime twin of NigmaMangaListAdapter: parser anime items into the app's models.
 */
public class NigmaAnimeListAdapter {

  /**
   * page is copied as given; a null list gives an empty successful list rather than null.
   */
  public MovieList getNigmaConvertedMovieList(List<BaseAnimeItem> list, Integer page, long service) {
    MovieList movieList = new MovieList();
    movieList.setStatus("success");
    movieList.setPage(page);
    if (list == null) {
      return movieList;
    }
    for (BaseAnimeItem animeImpl : list) {
      Movie movie = new Movie();
      // -1 marks a row that has no id yet; details conversion uses the id passed to it instead.
      movie.setId(-1L);
      movie.setMovieService(service);
      movie.setTitle(animeImpl.getTitle());
      movie.setAdditionalTitle(animeImpl.getAdditionalTitle());
      // The item's hash becomes movieId, the key that the history lookup in details conversion
      // uses.
      movie.setMovieId(animeImpl.getAhash());
      movie.setMovieLink(animeImpl.getAnimeLink());
      movie.setInfo(info(animeImpl));
      movieList.getMovies().add(movie);
    }
    return movieList;
  }

  public MovieFull getNigmaConvertedMovieDetails(BaseAnimeItem animeImpl, long service, boolean episodesOrder, Long id) {
    // Both timestamps share one moment, formatted as year-month-day hours:minutes:seconds in the
    // device's default time zone.
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String now = dateFormat.format(new Date());

    Info info = info(animeImpl);
    List<String> genreList = new ArrayList<>();
    // Genre enum names come first, then the free-form tags; casing is applied afterwards to the
    // merged list, so both are treated alike.
    for (MangaGenre genre : animeImpl.getGenreList()) {
      genreList.add(genre.name());
    }
    genreList.addAll(animeImpl.getTags());
    info.setGenres(GUArray.getArrayOrNull(GUString.toUppercaseFirstInList(genreList)));
    // Status is the enum's name in lower case.
    info.setStatus(animeImpl.getStatus().name().toLowerCase());
    // An anime parser's item of no stated type is an anime
    ContentType type = animeImpl.getContentType() == ContentType.UNKNOWN ? ContentType.ANIME : animeImpl.getContentType();
    info.setType(GUString.toUppercaseFirst(type.name()));
    info.setOnline(true);
    // Screenshots start as an empty list rather than unset; filesOrder keeps the caller's
    // episodesOrder flag.
    info.setScreenshots(new ArrayList<>());
    info.setFilesOrder(episodesOrder);

    Movie movie = new Movie();
    movie.setId(id);
    movie.setMovieService(service);
    movie.setMovieId(animeImpl.getAhash());
    movie.setMovieLink(animeImpl.getAnimeLink());
    movie.setTitle(animeImpl.getTitle());
    movie.setAdditionalTitle(animeImpl.getAdditionalTitle());
    movie.setDescription(animeImpl.getDescription());
    movie.setInfo(info);
    movie.setCreatedAt(now);
    movie.setUpdatedAt(now);

    // Looks up saved history by the item's hash; a stored Shikimori id of 0 counts as none and
    // leaves the movie's own value.
    HistoryInfo historyInfo = Utils.getHistoryInfo(movie.getMovieId());
    if (historyInfo != null && historyInfo.getShikimoriId() != 0) {
      movie.setShikimoriId(historyInfo.getShikimoriId());
    }

    MovieFull movieFull = new MovieFull();
    movieFull.setStatus("success");
    movieFull.setMovie(movie);
    return movieFull;
  }

  /** The seasons in their order, each with its translations, each with one row per episode. */
  public ArrayList<Season> getNigmaConvertedMovieFiles(BaseAnimeItem animeImpl) {
    ArrayList<Season> seasons = new ArrayList<>();
    // Seasons, translations and episodes follow their maps' value order, so the result keeps
    // whatever order the engine's maps hold.
    for (BaseSeasonItem seasonItem : animeImpl.getSeasons().values()) {
      Season season = new Season();
      season.setSeasonName(seasonItem.getSeasonName());
      season.setSeasonLink(seasonItem.getSeasonLink());
      for (BaseTranslationItem translationItem : seasonItem.getTranslations().values()) {
        Translation translation = new Translation();
        translation.setTranslationName(translationItem.getTranslationName());
        translation.setTranslationLink(translationItem.getTranslationLink());
        for (BaseEpisodeItem episodeItem : translationItem.getEpisodes().values()) {
          Episode episode = new Episode();
          episode.setPart(episodeItem.getTitle());
          episode.setSeasonPart(seasonItem.getSeasonName());
          episode.setTranslationPart(translationItem.getTranslationName());
          // The engine's episode links are the site's episode pages: the video host is found on the page first
          episode.setOriginalLink(episodeItem.getLinkDir());
          episode.setService(GULinks.getUrlHostNameSafe(episodeItem.getLinkDir()));
          // Each episode becomes a one-element row; the nested list shape allows several links per
          // episode, but here there is always exactly one.
          ArrayList<Episode> row = new ArrayList<>();
          row.add(episode);
          translation.getEpisodes().add(row);
        }
        season.getTranslations().add(translation);
      }
      seasons.add(season);
    }
    return seasons;
  }

  /**
   * The host page's link, its video links by quality ("default" ones dropped when others exist) and the headers. A
   * host that gives one "default" link gives no qualities: that link is the one to play.
   */
  public ParseLink getNigmaConvertedServiceLink(BaseContentServiceItem item, ContentServiceConfig config) {
    Files files = new Files();
    for (LinkItem link : item.getContentLinksFiltered()) {
      files.addLink(link);
    }
    // single is true only when exactly one quality exists and it is "default". Links {default}
    // give true, and no Files are passed on. Links {default, 720} give false, and the full Files
    // object is passed.
    boolean single = files.getQualities().size() == 1 && files.getQualityLink("default") != null;
    // Missing subtitles and missing header maps are replaced by empty ones, so ParseLink never
    // receives null for them.
    return new ParseLink(item.getContentServiceLink(), files.getDefaultLink(),
        item.getSubtitles() != null ? item.getSubtitles() : new Subtitles(), single ? null : files,
        config.getHeaders() != null ? config.getHeaders() : new HashMap<>(),
        config.getVideoHeaders() != null ? config.getVideoHeaders() : new HashMap<>());
  }

  /**
   * The single image link fills both the original and the thumbnail.
   */
  private static Info info(BaseAnimeItem animeImpl) {
    Images images = new Images();
    images.setOriginal(animeImpl.getImageLink());
    images.setThumbnail(animeImpl.getImageLink());
    Info info = new Info();
    info.setImages(images);
    return info;
  }
}
