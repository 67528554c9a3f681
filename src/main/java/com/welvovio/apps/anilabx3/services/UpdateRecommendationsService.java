package com.welvovio.apps.anilabx3.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The recommendations update of the pro version, which BootupReceiver schedules. No file tells what it recommends,
 * so it stops at once.
 */
public class UpdateRecommendationsService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
