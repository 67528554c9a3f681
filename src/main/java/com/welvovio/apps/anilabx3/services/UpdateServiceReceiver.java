/*
 * Decides, on each broadcast, whether to start UpdateService, and schedules those broadcasts.
 * scheduleUpdateWithFrequency builds a single PendingIntent that carries the repeated extra. It
 * either sends that intent at once or registers it as a repeating RTC_WAKEUP alarm. onReceive then
 * checks the network and either starts the service or may post a mobile-data notification. The
 * static libraryType and forceUpdate fields carry state from scheduling to receipt within one
 * process.
 */
package com.welvovio.apps.anilabx3.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.AlarmHelper;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.activities.MainActivity;
import com.welvovio.apps.anilabx3.helpers.NetworkHelper;
import com.welvovio.apps.anilabx3.utils.UpdateHelper;

public class UpdateServiceReceiver extends BroadcastReceiver {

    public static MainActivity.LibraryType libraryType = MainActivity.LibraryType.ALL_LIBRARY;
    /**
     * Set true just before an immediate send so that onReceive skips the Wi-Fi-only requirement;
     * onReceive resets it when the network check passes or the mobile-data warning is posted.
     */
    public static boolean forceUpdate = false;

    static String repeatedExtraKey = "is_repeated";
    static String libraryTypeKey = "key_library_type";

    public UpdateServiceReceiver() {
    }

    public static void scheduleUpdate(Context context, boolean runNow, boolean scheduleRepeating, MainActivity.LibraryType libraryType) {
        scheduleUpdateWithFrequency(context, null, runNow, scheduleRepeating, libraryType);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("UpdateAlarmService", "It's Service Time! " + context.getApplicationContext());

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        final String intentAction = intent.getAction();

        // Every intent built by scheduleUpdateWithFrequency sets repeatedExtraKey to true, so
        // isRegularCall stays true only for broadcasts without that extra.
        boolean isRegularCall = true;

        if (intent.getExtras() != null)
            if (intent.getExtras().getBoolean(repeatedExtraKey, false))
                isRegularCall = false;

        boolean check_only_on_wifi = settings.getBoolean("update_only_on_wifi", true);

        // Wi-Fi is required only when the update is not forced and the preference is on (default
        // true). Boot-completed broadcasts never start the service, even with a network.
        if (NetworkHelper.isNetworkAvailable(context, (!forceUpdate && check_only_on_wifi))
                && !Intent.ACTION_BOOT_COMPLETED.equals(intentAction)) {
            forceUpdate = false;

            // Skips the start while a previous update run is still flagged as running.
            if (!UpdateService.running) {
                context.startService(new Intent(context.getApplicationContext(), UpdateService.class));
            }
        } else {
            // Reads the application-wide preferences rather than settings; the forceUpdate-based
            // default applies only while the key is unset.
            boolean showNotification = AniLabXApplication.preferences.getBoolean("update_only_on_wifi", !forceUpdate);

            if (showNotification) {
                NetworkHelper.NetworkType networkType = NetworkHelper.getNetworkType(context, AniLabXApplication.preferences.getBoolean("update_allow_roaming", false));

                // The warning is shown only on mobile data and only for broadcasts that lack the
                // repeated extra.
                if (NetworkHelper.NetworkType.MOBILE == networkType && isRegularCall) {
                    forceUpdate = false;

                    // Warn that the update was skipped because only mobile data is available
                    NotificationHelper.showNotification(context,
                            context.getResources().getString(R.string.app_name_full),
                            context.getString(R.string.using_mobile_data),
                            R.drawable.logo_notification,
                            false,
                            MainActivity.class);
                }
            }
        }
    }

    public static void scheduleUpdateWithFrequency(Context context, String frequency_reference, boolean runNow, boolean scheduleRepeating, MainActivity.LibraryType library) {
        Intent intent = new Intent(context, UpdateServiceReceiver.class)
                .putExtra(repeatedExtraKey, true);

        // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a later
        // setRepeating call replaces the earlier alarm instead of adding another.
        PendingIntent operation = PendingIntent.getBroadcast(context, 103103, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        long interval = AlarmManager.INTERVAL_HOUR * 3;
        long startTime = 0;

        if (frequency_reference == null) {
            frequency_reference = AniLabXApplication.preferences.getString("update_frequency_pref", "normal");
        }

        // Map the frequency preference to an alarm interval
        switch (frequency_reference) {
            case "very_high":
                interval = AlarmManager.INTERVAL_HOUR / 2;
                break;
            case "high":
                interval = AlarmManager.INTERVAL_HOUR;
                break;
            case "normal":
                interval = AlarmManager.INTERVAL_HOUR * 3;
                break;
            case "low":
                interval = AlarmManager.INTERVAL_HOUR * 6;
                break;
            case "daily":
                interval = AlarmManager.INTERVAL_DAY;
                break;
            case "off":
                interval = AlarmManager.INTERVAL_DAY * 364;
                runNow = false;
                break;
        }

        // The 20-second start applies only when runNow is true, but that path returns before
        // startTime is used. Repeating alarms therefore first fire one interval from now, e.g.
        // "high" fires in one hour, then hourly.
        if (AniLabXApplication.preferences.getBoolean("update_on_startup_pref", false) && runNow) {
            startTime = 1000 * 20;
        } else startTime = interval;

        if (runNow) {
            // The broadcast intent does not carry the library type, so it is handed over through
            // this static field.
            UpdateServiceReceiver.libraryType = library;

            try {
                forceUpdate = true;
                operation.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
            // Returning here skips clearing the reschedule flag below.
            return;
        } else if (scheduleRepeating) {
            // Schedule an update alarm repeatedly.
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            long nextAlarm = System.currentTimeMillis() + startTime;
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextAlarm, interval, operation);

            Log.d("UpdateAlarmService", "refreshUpdateRepeating: setting next alarm to " +
                    nextAlarm + "; interval = " + interval);
        }

        UpdateHelper.setRescheduleNeeded(false);
    }

    /**
     * Cancels the existing alarm and then runs an immediate forced update; no repeating alarm is
     * registered afterwards.
     */
    public static void rescheduleUpdate(Context context, MainActivity.LibraryType libraryType) {
        if (context.getSystemService(Context.ALARM_SERVICE) != null) {
            AlarmHelper.cancelAlarm(context, new Intent(context.getApplicationContext(), UpdateServiceReceiver.class));
            scheduleUpdate(context, true, false, libraryType);
        }
    }
}
