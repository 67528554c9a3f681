/*
 * Builds deep-link URIs that carry anime, episode and title values as query parameters.
 */
package com.welvovio.apps.anilabx3.helpers;

import android.net.Uri;
import android.util.Log;

public class UriHelper {

    public static final String TAG = "UriHelper";

    public static final String TITLE = "title";
    public static final String ANIME_ID = "anime_id";
    public static final String EPISODE_ID = "episode_id";

    public static Uri makeWatchAnimeUri(long id, long episodeId, String mTitle) {
        Log.d(TAG, "Anime title: " + mTitle + ", id: " + id);
        return new Uri.Builder()
                .scheme("anilabx")
                .authority("watch_anime")
                .appendQueryParameter(ANIME_ID, String.valueOf(id))
                .appendQueryParameter(EPISODE_ID, String.valueOf(episodeId))
                .appendQueryParameter(TITLE, mTitle)
                .build();
    }

    public static Uri makeWatchAnimeUri(String StoreDir, String PageUrl, String Engine, int AnimeID, String mTitle) {
        return new Uri.Builder()
                .scheme("mangawatcher2")
                .authority("read_manga")
                .appendQueryParameter("episodes", PageUrl)
                .appendQueryParameter("store_dir", StoreDir)
                .appendQueryParameter("link", Engine)
                .appendQueryParameter("index", String.valueOf(AnimeID))
                .appendQueryParameter("title", mTitle)
                .build();
    }

    /**
     * Like the watch URI but with the show_anime authority, carrying only the id and the title.
     */
    public static Uri makeShowAnimeUri(long mId, String mTitle) {
        Log.d(TAG, "Anime title: " + mTitle + ", id: " + mId);
        return new Uri.Builder()
                .scheme("anilabx")
                .authority("show_anime")
                .appendQueryParameter(ANIME_ID, String.valueOf(mId))
                .appendQueryParameter(TITLE, mTitle)
                .build();
    }
}
