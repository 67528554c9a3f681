package com.welvovio.apps.anilabx3.interfaces;

/**
 * Told when the episode last handed to a player is to be marked watched; isPlayerTab marks it as started only.
 */
public interface EpisodeWatchedCallback {
    void onEpisodeWatched(boolean isPlayerTab);
}
