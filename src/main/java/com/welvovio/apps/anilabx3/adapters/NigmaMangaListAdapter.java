/*
 * Converts manga items from the nigmax library into the app's Movie models: a page of list
 * entries, the full details of one title, and the chapter groups used by ChapterAdapter. No state
 * is kept between calls; each method builds new objects. The details method stamps the creation
 * and update times with the current time. It also copies a Shikimori id from stored history when
 * one exists.
 */
package com.welvovio.apps.anilabx3.adapters;

import com.welvovio.apps.anilabx3.managers.Utils;
import com.welvovio.apps.anilabx3.models.Images;
import com.welvovio.apps.anilabx3.models.Info;
import com.welvovio.apps.anilabx3.models.Movie;
import com.welvovio.apps.anilabx3.models.MovieFull;
import com.welvovio.apps.anilabx3.models.MovieList;
import com.welvovio.apps.anilabx3.models.manga.Chapter;
import com.welvovio.apps.anilabx3.models.orm.HistoryInfo;
import com.welvovio.nigmax.core.items.ContentType;
import com.welvovio.nigmax.core.items.manga.BaseChapterItem;
import com.welvovio.nigmax.core.items.manga.BaseMangaItem;
import com.welvovio.nigmax.core.items.manga.MangaGenre;
import com.welvovio.nigmax.core.utils.GUArray;
import com.welvovio.nigmax.core.utils.GUString;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NigmaMangaListAdapter {

  public MovieList getNigmaConvertedList(List<BaseMangaItem> list, Integer page, long service) {
    MovieList movieList = new MovieList();
    movieList.setStatus("success");
    movieList.setPage(page);

    ArrayList<Movie> movies = new ArrayList<>();
    // A null list returns a MovieList that has status and page set but no movies set at all,
    // unlike an empty list, which sets an empty one.
    if (list == null) {
      return movieList;
    }

    for (BaseMangaItem mangaImpl : list) {
      Movie movie = new Movie();
      Info info = new Info();
      Images images = new Images();

      // Every list entry gets id -1; a real id is passed in only by getNigmaConvertedMangaDetails.
      movie.setId(-1L);
      movie.setMovieService(service);
      movie.setTitle(mangaImpl.getTitle());
      movie.setAdditionalTitle(mangaImpl.getAdditionalTitle());
      movie.setMovieId(mangaImpl.getMhash());
      movie.setMovieLink(mangaImpl.getMangaLink());

      // The source has a single image link, so the original and the thumbnail are the same URL.
      images.setOriginal(mangaImpl.getImageLink());
      images.setThumbnail(mangaImpl.getImageLink());

      info.setImages(images);
      movie.setInfo(info);

      movies.add(movie);
    }

    movieList.setMovies(movies);

    return movieList;
  }

  public MovieFull getNigmaConvertedMangaDetails(BaseMangaItem mangaImpl, long service, Long id) {
    // Formatted with the default time zone; both timestamps come from the same Date, so they are
    // equal.
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date date = new Date();

    Images images = new Images();
    images.setOriginal(mangaImpl.getImageLink());
    images.setThumbnail(mangaImpl.getImageLink());

    Info info = new Info();
    info.setImages(images);

    List<String> genreList = new ArrayList<>();

    for (MangaGenre genre : mangaImpl.getGenreList()) {
      genreList.add(genre.name());
    }

    // Enum genre names come first and free-form tags after them, and the combined list then passes
    // through GUString.toUppercaseFirstInList and GUArray.getArrayOrNull.
    genreList.addAll(mangaImpl.getTags());

    info.setGenres(GUArray.getArrayOrNull(GUString.toUppercaseFirstInList(genreList)));
    info.setMangaStatus(mangaImpl.getStatus());

    List<String> authorsList = new ArrayList<>();

    // An empty author string is left out, so the authors list may be empty when it reaches
    // GUArray.getArrayOrNull.
    if (!mangaImpl.getAuthor().isEmpty()) {
      authorsList.add(mangaImpl.getAuthor());
    }

    info.setAuthors(GUArray.getArrayOrNull(GUArray.toUppercaseAllInList(authorsList)));

    info.setOnline(true);
    info.setTorrent(false);
    info.setScreenshots(new ArrayList<>());

    String type = mangaImpl.getContentType().toString().toLowerCase();

    // The HENTAI type is renamed to HENTAI_MANGA; for example "hentai" becomes "hentai_manga"
    // before its first letter is uppercased. Other types keep their lowercased toString.
    if (type.equals(ContentType.HENTAI.name().toLowerCase())) {
      type = ContentType.HENTAI_MANGA.name().toLowerCase();
    }

    info.setType(GUString.toUppercaseFirst(type));

    Movie movie = new Movie();
    movie.setId(id);
    movie.setMovieService(service);
    movie.setMovieId(mangaImpl.getMhash());
    movie.setMovieLink(mangaImpl.getMangaLink());

    // Title rules: title "A" with additional "A" sets only the title; title "A" with additional
    // "B" sets both; an empty or null title with additional "B" makes "B" the title and leaves the
    // additional title unset.
    if (mangaImpl.getTitle() != null && !mangaImpl.getTitle().isEmpty()) {
      movie.setTitle(mangaImpl.getTitle());

      if (!mangaImpl.getTitle().equals(mangaImpl.getAdditionalTitle())) {
        movie.setAdditionalTitle(mangaImpl.getAdditionalTitle());
      }
    } else if (mangaImpl.getAdditionalTitle() != null && !mangaImpl.getAdditionalTitle().isEmpty()) {
      movie.setTitle(mangaImpl.getAdditionalTitle());
    }

    movie.setDescription(mangaImpl.getDescription());
    movie.setInfo(info);

    movie.setCreatedAt(dateFormat.format(date));
    movie.setUpdatedAt(dateFormat.format(date));

    // History is looked up by the manga hash, and a stored Shikimori id of 0 counts as no id.
    HistoryInfo historyInfo = Utils.getHistoryInfo(movie.getMovieId());

    if (historyInfo != null) {
      if (historyInfo.getShikimoriId() != 0) {
        movie.setShikimoriId(historyInfo.getShikimoriId());
      }
    }

    MovieFull movieFull = new MovieFull();
    movieFull.setStatus("success");
    movieFull.setMovie(movie);

    return movieFull;
  }

  public ArrayList<ArrayList<Chapter>> getNigmaConvertedMangaChapters(
      BaseMangaItem mangaImpl,
      long service
  ) {

    ArrayList<ArrayList<Chapter>> chapterLists = new ArrayList<>();

    // Each chapter becomes its own one-element group, which matches ChapterAdapter reading only
    // element 0 of every group.
    for (BaseChapterItem chapterItem : mangaImpl.getChapters()) {
      ArrayList<Chapter> chapterList = new ArrayList<>();
      Chapter chapter = new Chapter();
      chapter.setTitle(chapterItem.getTitle());
      chapter.setLink(chapterItem.getLinkDir());
      chapter.setCHash(chapterItem.getChash());
      chapter.setEbook(chapterItem.isEbook());

      chapterList.add(chapter);
      chapterLists.add(chapterList);
    }

    return chapterLists;
  }
}
