package com.welvovio.apps.anilabx3.prefs;

import com.welvovio.apps.anilabx3.AniLabXApplication;

/**
 * The app's own settings that its screens read (the files also call it settings.AppPrefs).
 */
public final class AppPrefs {

    private AppPrefs() {
    }

    /** The guide to the Shikimori scores shows until the user has dismissed it once. */
    public static boolean shouldShowShikimoriGuide() {
        return AniLabXApplication.prefs.getBoolean("show_shikimori_guide", true);
    }

    public static void setShowShikimoriGuide(boolean show) {
        AniLabXApplication.prefs.edit().putBoolean("show_shikimori_guide", show).apply();
    }
}
