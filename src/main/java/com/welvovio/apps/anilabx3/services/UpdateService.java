package com.welvovio.apps.anilabx3.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.activities.MainActivity;
import com.welvovio.apps.anilabx3.models.orm.HistoryInfo;
import com.welvovio.apps.anilabx3.network.NigmaXApi;
import com.welvovio.apps.anilabx3.parsers.ParserManager;
import com.welvovio.libs.core.parsers.Parser;
import com.welvovio.nigmax.core.parser.ParserType;

import io.reactivex.schedulers.Schedulers;

/**
 * Checks every title the app keeps (HistoryInfo) for new episodes on its site, through its anime parser, and
 * notifies each title that has more episodes than at the last check. The counts are kept in the preferences file
 * "episodes" by movie id; a title's first check only keeps its count.
 */
public class UpdateService extends Service {

    /** True while a check runs. */
    public static volatile boolean running;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!running) {
            running = true;
            Schedulers.io().scheduleDirect(() -> {
                try {
                    checkTitles();
                } finally {
                    running = false;
                    stopSelf();
                }
            });
        }
        return START_NOT_STICKY;
    }

    private void checkTitles() {
        SharedPreferences counts = getSharedPreferences("episodes", Context.MODE_PRIVATE);
        for (HistoryInfo title : AniLabXApplication.getDaoSession().getHistoryInfoDao().loadAll()) {
            // A record that only binds a title to Shikimori has no site
            if (title.getLink() == null || title.getService() == null) continue;
            Parser parser = ParserManager.getParserByService(Long.parseLong(title.getService()));
            if (parser == null || parser.getParserClass().getParserType() != ParserType.ANIME) continue;
            int episodes = NigmaXApi.checkNewFiles(parser.getParserClass(), title.getLink());
            int known = counts.getInt(title.getMovieId(), -1);
            if (episodes == 0) continue;
            counts.edit().putInt(title.getMovieId(), episodes).apply();
            if (known >= 0 && episodes > known) {
                NotificationHelper.showNotification(this, title.getTitle(),
                        getResources().getQuantityString(R.plurals.new_episodes, episodes - known, episodes - known),
                        R.drawable.logo_notification, false, MainActivity.class);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
