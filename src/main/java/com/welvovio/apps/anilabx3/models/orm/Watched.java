package com.welvovio.apps.anilabx3.models.orm;

import com.welvovio.apps.anilabx3.AniLabXApplication;

import java.util.List;

/**
 * A watched mark of one episode (season, translation, part) of a title, or of a whole season (part "UnknownEpisode"),
 * with the playback position the player gave back. A greenDAO entity (WatchedDao), tied to the title's HistoryInfo.
 */
public class Watched {

    Long id;
    String movieId;
    String season;
    String translation;
    String part;
    long time;
    Long historyId;
    long epWatched;
    long epDuration;
    int epWindow;

    Watched() {
    }

    public Watched(String movieId, String season, String translation, String part, long time, Long historyId) {
        this.movieId = movieId;
        this.season = season;
        this.translation = translation;
        this.part = part;
        this.time = time;
        this.historyId = historyId;
    }

    /** Sugar-style: the marks that match the where clause (snake-case columns, each value a ? argument). */
    public static List<Watched> find(Class<Watched> type, String whereClause, String... whereArgs) {
        return AniLabXApplication.getDaoSession().getWatchedDao().queryRaw("WHERE " + whereClause, whereArgs);
    }

    public String getSeasonPart() {
        return season;
    }

    public String getTranslationPart() {
        return translation;
    }

    public String getMoviePart() {
        return part;
    }

    public long getEpWatched() {
        return epWatched;
    }

    public void setEpWatched(long epWatched) {
        this.epWatched = epWatched;
    }

    public long getEpDuration() {
        return epDuration;
    }

    public void setEpDuration(long epDuration) {
        this.epDuration = epDuration;
    }

    public int getEpWindow() {
        return epWindow;
    }

    public void setEpWindow(int epWindow) {
        this.epWindow = epWindow;
    }
}
