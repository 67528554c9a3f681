package com.welvovio.apps.anilabx3;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The app's alarms. They are asked for with request code ALARM_REQUEST_CODE (UpdateServiceReceiver's).
 */
public final class AlarmHelper {

    public static final int ALARM_REQUEST_CODE = 103103;

    private AlarmHelper() {
    }

    /** Cancels the alarm that sends this intent (its extras aside), if one is set. */
    public static void cancelAlarm(Context context, Intent intent) {
        PendingIntent operation = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (operation != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
            operation.cancel();
        }
    }
}
