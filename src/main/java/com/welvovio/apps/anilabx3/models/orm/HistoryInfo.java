package com.welvovio.apps.anilabx3.models.orm;

import com.welvovio.apps.anilabx3.AniLabXApplication;

import java.util.List;

/**
 * The app's record of a title the user opened, by movie id: what is shown of it, the Shikimori id it is bound to and
 * when an episode was last marked. A greenDAO entity (HistoryInfoDao); the Sugar-style members go through the DAO.
 */
public class HistoryInfo {

    Long id;
    String movieId;
    String title;
    String altTitle;
    String image;
    String link;
    String service;
    int shikimoriId;
    long lastWatched;

    public HistoryInfo(String movieId) {
        this.movieId = movieId;
    }

    /** service is the title's service: its parser's id, kept as text. */
    public HistoryInfo(String movieId, String title, String altTitle, String image, String link, long service) {
        this.movieId = movieId;
        this.title = title;
        this.altTitle = altTitle;
        this.image = image;
        this.link = link;
        this.service = String.valueOf(service);
    }

    /** The saved record of that movie, or null. */
    public static HistoryInfo find(String movieId) {
        List<HistoryInfo> list = find(HistoryInfo.class, "movie_id = ?", movieId);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Sugar-style: the records that match the where clause (snake-case columns, each value a ? argument). */
    public static List<HistoryInfo> find(Class<HistoryInfo> type, String whereClause, String... whereArgs) {
        return AniLabXApplication.getDaoSession().getHistoryInfoDao().queryRaw("WHERE " + whereClause, whereArgs);
    }

    public Long getId() {
        return id;
    }

    public int getShikimoriId() {
        return shikimoriId;
    }

    public void setShikimoriId(int shikimoriId) {
        this.shikimoriId = shikimoriId;
    }

    public void setLastWatched(long lastWatched) {
        this.lastWatched = lastWatched;
    }

    /** Sugar-style: inserts the record, or updates it once it has an id. */
    public void save() {
        AniLabXApplication.getDaoSession().getHistoryInfoDao().insertOrReplace(this);
    }

    public String getMovieId() {
        return movieId;
    }

    public String getTitle() {
        return title;
    }

    /** The title's page on its site. */
    public String getLink() {
        return link;
    }

    /** The title's service: the id of its site's parser. */
    public String getService() {
        return service;
    }
}
