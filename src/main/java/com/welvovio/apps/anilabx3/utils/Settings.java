package com.welvovio.apps.anilabx3.utils;

import com.welvovio.apps.anilabx3.AniLabXApplication;

/**
 * Settings read as the player uses them.
 */
public final class Settings {

    private Settings() {
    }

    /** The playback speed: the setting exo_playback_speed holds it in percent ("150" is 1.5). */
    public static float getExoPlaybackSpeed() {
        return Integer.parseInt(AniLabXApplication.prefs.getString("exo_playback_speed", "100")) / 100f;
    }
}
