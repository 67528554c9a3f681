package com.welvovio.apps.anilabx3.models.orm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's record of a title the user opened, by movie id, with the Shikimori id it is bound to. So far only what
 * the Shikimori rebind needs, and the records are kept in memory: the issue that brings in the app's database makes
 * this its greenDAO entity.
 */
public class HistoryInfo {

    private static final Map<String, HistoryInfo> saved = new ConcurrentHashMap<>();

    private final String movieId;
    private int shikimoriId;

    public HistoryInfo(String movieId) {
        this.movieId = movieId;
    }

    /** The saved record of that movie, or null. */
    public static HistoryInfo find(String movieId) {
        return saved.get(movieId);
    }

    public void setShikimoriId(int shikimoriId) {
        this.shikimoriId = shikimoriId;
    }

    public void save() {
        saved.put(movieId, this);
    }
}
