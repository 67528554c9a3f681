/*
 * Checks that a HistoryInfo row, and a Watched mark tied to it by the history id, survive closing
 * the database and running the application's onCreate again. It also checks that the model's find
 * helpers, Utils.getHistoryInfo and the generated DAOs all see the same rows.
 */
package com.welvovio.apps.anilabx3.models.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.managers.Utils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /** A title's binding and an episode's mark are kept in the database across a restart of the app. */
    @Test
    public void historyAndMarksSurviveARestart() {
        HistoryInfo history = new HistoryInfo("site-1", "Title", "Alt", "cover.jpg", "http://site/1", 9002);
        history.setShikimoriId(42);
        history.save();
        // The mark points to the history row by its id, so it is built only after save().
        Watched mark = new Watched("site-1", "Season 1", "Voice", "3", 5L, history.getId());
        mark.setEpWatched(600);
        mark.setEpDuration(1200);
        AniLabXApplication.getDaoSession().getWatchedDao().insert(mark);

        // Closing the database and then calling onCreate again reopens it the way a fresh start of
        // the app would, so every check below reads the reopened database.
        AniLabXApplication.getDaoSession().getDatabase().close();
        AniLabXApplication.getInstance().onCreate();

        List<HistoryInfo> found = HistoryInfo.find(HistoryInfo.class, "movie_id = ?", "site-1");
        assertEquals(1, found.size());
        // The change is written through the model's save and read back through
        // Utils.getHistoryInfo, so both paths must hit the same row.
        found.get(0).setShikimoriId(-1);
        found.get(0).save();
        assertEquals(-1, Utils.getHistoryInfo("site-1").getShikimoriId());
        assertNull(HistoryInfo.find("site-2"));
        // Still one row, so save() on a found row updates it rather than inserting a copy.
        assertEquals(1, AniLabXApplication.getDaoSession().getHistoryInfoDao().loadAll().size());

        List<Watched> marks = Watched.find(Watched.class, "movie_id = ?", "site-1");
        assertEquals(1, marks.size());
        assertEquals("Season 1", marks.get(0).getSeasonPart());
        assertEquals("3", marks.get(0).getMoviePart());
        assertEquals(600, marks.get(0).getEpWatched());
        // The DAO property Part holds the value the model exposes through getMoviePart, "3" here.
        assertEquals(1, AniLabXApplication.getDaoSession().getWatchedDao().queryBuilder()
                .where(WatchedDao.Properties.MovieId.eq("site-1"), WatchedDao.Properties.Part.eq("3")).count());
    }
}
