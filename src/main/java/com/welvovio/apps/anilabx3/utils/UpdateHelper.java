package com.welvovio.apps.anilabx3.utils;

import com.welvovio.apps.anilabx3.AniLabXApplication;

/**
 * The state of the update check's alarm.
 */
public final class UpdateHelper {

    /** True while the update alarm has to be set again. */
    public static final String RESCHEDULE_NEEDED_PREF = "update_reschedule_needed";

    private UpdateHelper() {
    }

    public static void setRescheduleNeeded(boolean needed) {
        AniLabXApplication.preferences.edit().putBoolean(RESCHEDULE_NEEDED_PREF, needed).apply();
    }
}
