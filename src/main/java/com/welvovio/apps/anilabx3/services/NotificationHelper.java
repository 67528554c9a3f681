package com.welvovio.apps.anilabx3.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.welvovio.apps.anilabx3.R;

/**
 * The app's notifications, on its one channel.
 */
public final class NotificationHelper {

    static final String CHANNEL_ID = "updates";

    private NotificationHelper() {
    }

    /**
     * Shows a notification that opens the activity; an ongoing one stays until the app removes it. The same title
     * and text replace the one shown before.
     */
    public static void showNotification(Context context, String title, String text, int icon, boolean ongoing, Class<?> activity) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_updates), NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, activity),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify((title + text).hashCode(), new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(open)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .build());
    }
}
