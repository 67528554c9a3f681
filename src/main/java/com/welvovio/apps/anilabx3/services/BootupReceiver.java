/*
 * On boot, for pro users on Lollipop or newer, registers an inexact half-hourly wakeup alarm that
 * starts UpdateRecommendationsService; the static method also lets other code reschedule it.
 */
package com.welvovio.apps.anilabx3.services;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import defpackage.ProVersion;

public class BootupReceiver extends BroadcastReceiver {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleRecommendationsUpdate(Context context) {
        // Both checks are repeated in onReceive, so this method is guarded even when called
        // directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        if (!ProVersion.pro(context)) return;

        Log.d("BootupReceiver", "AniLabX: Scheduling recommendations update");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent recommendationsIntent = new Intent(context, UpdateRecommendationsService.class);
        // The same intent, request code and flags give an equal PendingIntent, so rescheduling
        // replaces the earlier alarm.
        PendingIntent alarmIntent = PendingIntent.getService(context, 0, recommendationsIntent, 0);

        // The trigger 15000 is elapsed time since boot, so the first run is about 15 seconds after
        // boot, or at once if that time has passed.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 15000L, AlarmManager.INTERVAL_HALF_HOUR, alarmIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("BootupReceiver", "AniLabX: BootupReceiver initiated");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        if (!ProVersion.pro(context)) return;

        // endsWith accepts any action whose text ends with the boot-completed action string.
        if (intent.getAction().endsWith(Intent.ACTION_BOOT_COMPLETED)) {
            scheduleRecommendationsUpdate(context);
        }
    }
}
