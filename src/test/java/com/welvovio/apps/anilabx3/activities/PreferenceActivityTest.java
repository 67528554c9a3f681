/*
 * Drives the settings screen through Robolectric the way a user would, then checks summaries,
 * saved preferences, alarms, started activities, dialogs and toasts. Setup writes every key and
 * value of the map Servers.start returns into the shared preferences, so screens built afterwards
 * read them. The static helpers form a chain: open builds the activity and returns its page, tap
 * finds a row in the page's list and clicks it, enter and positive act on the dialog shown last,
 * and choose combines a tap with a pick in a list dialog. The helpers take the page as a parameter
 * instead of reading this class's fields.
 */
package com.welvovio.apps.anilabx3.activities;

import static com.welvovio.apps.anilabx3.network.ShikimoriLibApiTest.signInOnThePage;
import static com.welvovio.apps.anilabx3.network.ShikimoriLibApiTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.prefs.MaterialListPreference;
import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.activities.web.WebViewActivity;
import com.welvovio.apps.anilabx3.network.AniLabXApi;
import com.welvovio.apps.anilabx3.network.ShikimoriLibApi;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Servers;

/** The settings screen as the user works it: rows tapped in its list, dialogs answered, on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {

    /**
     * Assigned only by open, so controller.get() is the screen built most recently.
     */
    private ActivityController<PreferenceActivity> controller;
    /**
     * The application's static preferences object; tests read saved values from it and also write
     * account values into it directly.
     */
    private SharedPreferences prefs;

    @Before
    public void pointTheAppAtTheStandIns() throws Exception {
        // Runs before any screen is built; shikimoriRowsAndTheNickname expects its Shikimori rows
        // to start disabled.
        ShikimoriLibApi.unauth();
        prefs = AniLabXApplication.prefs;
        SharedPreferences.Editor editor = prefs.edit();
        Servers.start().forEach(editor::putString);
        // commit writes synchronously, so the values are in place before open builds the activity.
        editor.commit();
    }

    private PreferenceFragment open() {
        // setup takes the activity through create, start and resume before the page is looked up.
        controller = Robolectric.buildActivity(PreferenceActivity.class).setup();
        return page(controller.get());
    }

    /** The page in the settings screen's frame. */
    public static PreferenceFragment page(Activity activity) {
        // Executing pending transactions first lets findFragmentById see a fragment that was just
        // added, on a new or recreated activity.
        activity.getFragmentManager().executePendingTransactions();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps the row in the page's list, as the list does; a disabled row takes no tap. */
    public static void tap(PreferenceFragment page, String key) {
        // An unknown key gives null, which matches no adapter item, so the loop ends in fail.
        Preference row = page.findPreference(key);
        ListAdapter rows = page.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Compares by identity, since the root adapter holds the same Preference objects that
            // findPreference returns.
            if (rows.getItem(i) == row) {
                page.getPreferenceScreen().onItemClick(null, null, i, 0);
                // Idling the main looper runs the click's posted work, such as showing the row's
                // dialog, before the caller inspects it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row " + key);
    }

    /** Types into the dialog's input; true when its positive button takes the text. */
    public static boolean enter(String text) {
        // Acts on the most recent dialog, so call it right after the tap that opened an input
        // dialog; any other dialog type makes the cast throw.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        // Read after setText, so it reflects the dialog's check of the new text; nothing is
        // submitted yet.
        return dialog.getActionButton(DialogAction.POSITIVE).isEnabled();
    }

    /** Taps the list row and picks that value in its dialog. */
    public static void choose(PreferenceFragment page, String key, String value) {
        tap(page, key);
        // findIndexOfValue maps the stored value to its entry position in the list dialog; a value
        // not in the entry values gives -1.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(((ListPreference) page.findPreference(key)).findIndexOfValue(value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the latest dialog's positive button, then idles the looper so its save and summary
     * update finish before the next assertion.
     */
    public static void positive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String summary(PreferenceFragment page, String key) {
        // String.valueOf turns a null summary into the text "null" instead of throwing.
        return String.valueOf(page.findPreference(key).getSummary());
    }

    @Test
    public void numberAndListRowsSaveValidValues() {
        PreferenceFragment page = open();
        assertEquals("Size 22", summary(page, "subtitles_text_size"));
        tap(page, "subtitles_text_size");
        // Empty text and 1234 must leave the button disabled, while 30 enables it; nothing is
        // stored until positive.
        assertFalse(enter(""));
        assertFalse(enter("1234"));
        assertTrue(enter("30"));
        positive();
        // The size is stored as an int; reading back the 0 default would mean no save happened.
        assertEquals(30, prefs.getInt("subtitles_text_size", 0));
        assertEquals("Size 30", summary(page, "subtitles_text_size"));

        tap(page, "nigmax_connect_timeout");
        assertFalse(enter("500"));
        // 99999999999 is above Integer.MAX_VALUE (2147483647), so it must be refused rather than
        // stored as a wrapped number.
        assertFalse(enter("99999999999"));
        // The result is not checked here; the summary below shows the value was taken.
        enter("15000");
        positive();
        assertEquals("15000 ms", summary(page, "nigmax_connect_timeout"));

        Preference speed = page.findPreference("exo_playback_speed");
        assertEquals("x1.00", speed.getSummary());
        // The value "150" must read x1.50, that is 150 / 100 printed with two decimals.
        choose(page, "exo_playback_speed", "150");
        assertEquals("x1.50", speed.getSummary());

        // Each frequency asks for its repeating alarm
        choose(page, "update_frequency_pref", "high");
        // The shadow alarm manager records scheduled alarms; "high" must give a wall-clock wakeup
        // alarm that repeats every hour.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) AniLabXApplication.getContext().getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);

        // The language: the screen comes again in it
        choose(page, "app_lang_pref", "ru");
        assertEquals("Язык", controller.get().getString(R.string.pref_language));
        // The page is fetched again rather than reused, since the screen is rebuilt in the new
        // language.
        assertEquals("Язык", page(controller.get()).findPreference("app_lang_pref").getTitle());
        // prefs is the application's static object, so "ru" is replaced by "system" once the check
        // is done.
        prefs.edit().putString("app_lang_pref", "system").commit();
    }

    @Test
    public void thePlayersAreThePhones() {
        PackageInfo vlc = new PackageInfo();
        vlc.packageName = "org.videolan.vlc";
        shadowOf(AniLabXApplication.getContext().getPackageManager()).installPackage(vlc);
        PreferenceFragment page = open();
        MaterialListPreference players = (MaterialListPreference) page.findPreference("video_player");
        // With the VLC package installed, vlc and vlcremote are offered after ask and web-based.
        assertEquals(Arrays.asList("ask", "web-based", "vlc", "vlcremote"), Arrays.asList(players.getEntryValues()));
        players.setValue("vlc");

        // The chosen player is gone: the next screen asks again
        shadowOf(AniLabXApplication.getContext().getPackageManager()).removePackage("org.videolan.vlc");
        // A screen built after the removal must fall back to ask, both in its row and in the saved
        // value.
        assertEquals("ask", ((ListPreference) open().findPreference("video_player")).getValue());
        assertEquals("ask", prefs.getString("video_player", ""));
    }

    @Test
    public void shikimoriRowsAndTheNickname() throws Exception {
        PreferenceFragment page = open();
        assertFalse(page.findPreference("shikimori_automark_watched").isEnabled());
        assertFalse(page.findPreference("anilabx_change_nickname").isEnabled());

        tap(page, "shikimori_login");
        // The login row must start WebViewActivity for a result, which the shadow hands back here.
        ShadowActivity.IntentForResult signIn = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // Returns the code from signInOnThePage as that activity's result.
        shadowOf(controller.get()).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(WebViewActivity.EXTRA_AUTH_CODE, signInOnThePage("sample_user", "<password>")));
        // Sign-in completes on background work, so the test polls until the automark row becomes
        // enabled.
        waitFor(() -> page.findPreference("shikimori_automark_watched").isEnabled());
        assertEquals("Signed in as sample_user", summary(page, "shikimori_login"));
        tap(page, "shikimori_automark_watched");
        assertTrue(((CheckBoxPreference) page.findPreference("shikimori_automark_watched")).isChecked());
        assertTrue(prefs.getBoolean("shikimori_automark_watched", false));

        // A user of the app's account, as the saved values give them
        prefs.edit().putString(AniLabXApi.USER_LOGIN_SETTING, "sample_user").putString(AniLabXApi.USER_TOKEN_SETTING, "acct-4b1e9d27")
                .putString(AniLabXApi.USER_NICKNAME_SETTING, "Sample").commit();
        // The account was written straight into prefs; a new screen is opened so its rows read it.
        PreferenceFragment signedIn = open();
        tap(signedIn, "anilabx_change_nickname");
        // A one-letter nickname keeps the button disabled.
        assertFalse(enter("x"));
        enter("Night Reader");
        positive();
        // The request goes to the server; the dialog closes only once the change succeeds, as the
        // stale-token case below shows.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Your nickname: Night Reader", summary(signedIn, "anilabx_change_nickname"));
        TextView snackbar = controller.get().findViewById(R.id.snackbar_text);
        assertEquals("Nickname changed", snackbar.getText().toString());

        // The server refuses a stale token: the dialog stays and says so
        prefs.edit().putString(AniLabXApi.USER_TOKEN_SETTING, "stale").commit();
        tap(signedIn, "anilabx_change_nickname");
        enter("Day Reader");
        positive();
        // A refused change shows a toast, keeps the dialog open and leaves the stored nickname as
        // before.
        waitFor(() -> "The nickname could not be changed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Night Reader", AniLabXApi.getAnilabxUserNickName());
    }

    @Test
    public void vlcRemoteCacheAndVersionRows() throws Exception {
        File cached = new File(AniLabXApplication.getInstance().getCacheDir(), "page.html");
        // 1536 zero bytes give a known cache size: 1536 / 1024 = 1.5, shown as 1.5 kB.
        Files.write(cached.toPath(), new byte[1536]);
        PreferenceFragment page = open();
        // The size is computed in the background, so the summary is polled.
        waitFor(() -> "1.5 kB".equals(summary(page, "cache_size")));
        tap(page, "cache_size");
        // Confirming the dialog empties the cache: the summary drops to 0 Bytes and the file is
        // deleted.
        positive();
        assertEquals("0 Bytes", summary(page, "cache_size"));
        assertFalse(cached.exists());

        // VLC Remote keeps its four fields; the default address is no prefill, the port still is
        tap(page, "vlc_remote");
        MaterialDialog vlc = (MaterialDialog) ShadowDialog.getLatestDialog();
        int[] fields = {R.id.vlc_remote_ip, R.id.vlc_remote_port, R.id.vlc_remote_username, R.id.vlc_remote_password};
        String[] typed = {"192.168.0.1", "9090", "kodi", "secret"};
        // Fills address, port, username and password, in the order of the fields array.
        for (int i = 0; i < 4; i++) ((EditText) vlc.getCustomView().findViewById(fields[i])).setText(typed[i]);
        positive();
        assertEquals("9090", prefs.getString("vlc_remote_port", ""));
        tap(page, "vlc_remote");
        vlc = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("", ((EditText) vlc.getCustomView().findViewById(R.id.vlc_remote_ip)).getText().toString());
        assertEquals("9090", ((EditText) vlc.getCustomView().findViewById(R.id.vlc_remote_port)).getText().toString());
        // The saved password is prefilled as well; the username is not checked.
        assertEquals("secret", ((EditText) vlc.getCustomView().findViewById(R.id.vlc_remote_password)).getText().toString());
        vlc.dismiss();

        assertEquals("Version 1.0", summary(page, "pref_version"));
        tap(page, "pref_version");
        // This toast uses a custom view, so its text is read from that view.
        assertEquals("Hello\nTest achievement", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        choose(page, "glide_decode_format", "PREFER_ARGB_8888");
        // A new decode format takes effect only after a restart, which the toast says.
        assertEquals("Restart the app to apply this", ShadowToast.getTextOfLatestToast());
    }
}
