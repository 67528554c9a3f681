/*
 * Checks the update alarm that the preference page schedules, the receiver's network gate, and the
 * new-episode check that the service runs. A local site server is started before each test and
 * stopped after it. The first test drives the preference screen to schedule an alarm, takes the
 * saved intent out of the shadow alarm, and replays it through the receiver, first on mobile data
 * and then on Wi-Fi. The second test writes the site's anime template into the parser directory,
 * saves history entries, and runs the service three times, changing the site's episode list before
 * the second run so that only that run posts a notification.
 */
package com.welvovio.apps.anilabx3.services;

import static com.welvovio.apps.anilabx3.activities.PreferenceActivityTest.choose;
import static com.welvovio.apps.anilabx3.activities.PreferenceActivityTest.page;
import static com.welvovio.apps.anilabx3.activities.PreferenceActivityTest.tap;
import static com.welvovio.apps.anilabx3.network.ShikimoriLibApiTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvovio.apps.anilabx3.activities.PreferenceActivity;
import com.welvovio.apps.anilabx3.helpers.StorageHelper;
import com.welvovio.apps.anilabx3.models.orm.HistoryInfo;
import com.welvovio.apps.anilabx3.parsers.ParserManager;

import java.io.File;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.SiteServer;

/** The update alarm as the updates page sets it, its receiver on each network, and the new-episode check. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceReceiverTest {

    /**
     * Every system service is fetched from this one Robolectric application, so the shadows see
     * the same state that the receiver and the service use.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SiteServer site;

    @Before
    public void setUp() throws Exception {
        site = SiteServer.start();
    }

    @After
    public void tearDown() {
        site.stop();
    }

    /**
     * The type is a ConnectivityManager.TYPE_* constant; the network is marked connected and
     * available so the receiver's check sees it as the active network.
     */
    private void network(int type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Notifications build up over a test, so each count below includes everything posted earlier
     * in the same test.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void theAlarmStartsTheCheckOnWifiOnly() {
        // setup() takes the activity through create, start and resume, so its preference page
        // exists before anything is tapped.
        PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        tap(page(settings), "updates_check");
        choose(page(settings), "update_frequency_pref", "off");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Choosing "off" still leaves a repeating alarm in place, with an interval of 364 days
        // rather than no alarm at all.
        assertEquals(AlarmManager.INTERVAL_DAY * 364, alarms.peekNextScheduledAlarm().interval);
        // Another frequency replaces the alarm
        choose(page(settings), "update_frequency_pref", "low");
        // Changing the frequency to "low" replaces the earlier alarm instead of adding a second
        // one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_HOUR * 6, alarm.interval);
        // This is the intent the alarm would deliver, so the receiver is tested with exactly what
        // was scheduled.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();

        network(ConnectivityManager.TYPE_MOBILE);
        new UpdateServiceReceiver().onReceive(app, fired);
        // On mobile data the alarm intent starts no service and posts no notification.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, notifications().size());
        // At the phone's start on mobile data it tells that it won't check there; the pro version's recommendations
        // are not scheduled, the licence being locked
        new UpdateServiceReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        new BootupReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Neither boot receiver adds another alarm; the count stays at one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("No new episode check on mobile data: connect to Wi-Fi or allow it in the settings",
                notifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        network(ConnectivityManager.TYPE_WIFI);
        new UpdateServiceReceiver().onReceive(app, fired);
        // With Wi-Fi active, the same intent now starts UpdateService.
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * The service is created and given start id 1; polling until the static running flag clears
     * means the assertions only see a finished check.
     */
    private void check() throws InterruptedException {
        Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
        waitFor(() -> !UpdateService.running);
    }

    @Test
    public void theCheckNotifiesATitleThatGainedAnEpisode() throws Exception {
        site.template("anime.json", new File(StorageHelper.getParserDirByType("anime")));
        ParserManager.loadParsers();
        // This history entry points at the site's anime page, so the check compares against that
        // page's episodes.
        new HistoryInfo("anime-1", "Star Relay", "", "", site.base + "/anime/1", 9002).save();
        // An entry with only an id must not add a notification of its own; the count below stays
        // at one.
        new HistoryInfo("shikimori-5").save();

        check();
        // The first check only records the current episodes and posts nothing.
        assertEquals(0, notifications().size());
        // The test relies on this POST adding one episode on the server, which the next check
        // should report.
        new OkHttpClient().newCall(new Request.Builder().url(site.base + "/anime/1/episodes").post(RequestBody.create(null, "")).build()).execute();
        check();
        assertEquals(1, notifications().size());
        assertEquals("Star Relay", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("1 new episode", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        check();
        // A third check with no change on the site leaves the count at one, so an episode already
        // reported is not reported again.
        assertEquals(1, notifications().size());
    }
}
