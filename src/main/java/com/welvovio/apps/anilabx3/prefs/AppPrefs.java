package com.welvovio.apps.anilabx3.prefs;

import com.welvovio.apps.anilabx3.AniLabXApplication;

/**
 * The app's own settings that its screens read (the files also call it settings.AppPrefs).
 */
public final class AppPrefs {

    /** The share of an episode after which the player's position counts it as watched. */
    private static final float WATCHED_THRESHOLD = 0.9f;

    private AppPrefs() {
    }

    /** The guide to the Shikimori scores shows until the user has dismissed it once. */
    public static boolean shouldShowShikimoriGuide() {
        return AniLabXApplication.prefs.getBoolean("show_shikimori_guide", true);
    }

    public static void setShowShikimoriGuide(boolean show) {
        AniLabXApplication.prefs.edit().putBoolean("show_shikimori_guide", show).apply();
    }

    /** How long a parse may take before it is given up, in milliseconds (the settings' Rx dispose time). */
    public static int getParseTimeout() {
        return AniLabXApplication.prefs.getInt("rx_auto_dispose_time", 30000);
    }

    public static float getWatchedThreshold() {
        return WATCHED_THRESHOLD;
    }

    /** Episodes whose video host has no installed parser are left out of the list. */
    public static boolean isHideUnsupportedEpisodes() {
        return AniLabXApplication.prefs.getBoolean("hide_unsupported_episodes", false);
    }

    /** The user's Shikimori rate marks the episodes watched (the setting shikimori_automark_watched). */
    public static boolean isShikimoriSyncEnabled() {
        return AniLabXApplication.prefs.getBoolean("shikimori_automark_watched", false);
    }
}
