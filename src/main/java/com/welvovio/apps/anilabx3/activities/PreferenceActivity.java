/*
 * Runs the app's settings screen. The activity applies the saved theme and locale, puts the main
 * preference page in its content frame, and swaps in a sub-page when a row names its own fragment.
 * The nested fragment loads its rows from XML and wires each one to a dialog or change listener.
 * These write ints, strings or booleans into the default SharedPreferences and then refresh that
 * row's summary. Static fields hold the preference store and several row objects, so static
 * helpers can reach the rows once the fragment's onCreate has assigned them; this includes the
 * Shikimori refresh called back from onActivityResult. Other helpers measure and clear the cache
 * directories and build the external player list from installed packages.
 */
package com.welvovio.apps.anilabx3.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.prefs.MaterialListPreference;
import com.welvovio.api.shikimori.ShikimoriApi;
import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.BuildConfig;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.fragments.ChangelogDialogFragment;
import com.welvovio.apps.anilabx3.fragments.MoviesFragment;
import com.welvovio.apps.anilabx3.helpers.achievements.AchievementData;
import com.welvovio.apps.anilabx3.helpers.achievements.AchievementUnlocked;
import com.welvovio.apps.anilabx3.managers.LocaleManager;
import com.welvovio.apps.anilabx3.managers.Utils;
import com.welvovio.apps.anilabx3.network.AniLabXApi;
import com.welvovio.apps.anilabx3.services.UpdateServiceReceiver;
import com.welvovio.apps.anilabx3.utils.Settings;
import com.welvovio.connectx.Request;
import com.google.android.material.snackbar.Snackbar;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.aasync.Aasync;

import defpackage.ActivityUtils;
import defpackage.CharacterSource;

@SuppressLint("NewApi")
public class PreferenceActivity extends AppCompatActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback {

    /**
     * Key names in the default SharedPreferences. Other screens read these keys to pick up what
     * this screen stores.
     */
    public static final String NIGMAX_CONNECT_TIMEOUT_PREF = "nigmax_connect_timeout";
    public static final String NIGMAX_READ_TIMEOUT_PREF = "nigmax_read_timeout";
    public static final String RX_AUTO_DISPOSE_TIME_PREF = "rx_auto_dispose_time";
    public static final String SHIKI_LOGIN_PREF = "shikimori_login_pref";
    public static final String SHIKIMORI_SHOW_NOTES_CARD_PREF = "shikimori_show_notes_card";
    public static final String SHIKIMORI_SHOW_AUTOBIND_TOAST = "shikimori_show_autobind_toast";
    public static final String SHIKIMORI_AUTOMARK_WATCHED = "shikimori_automark_watched";
    public static final String SHIKIMORI_AUTOMARK_READED = "shikimori_automark_readed";
    public static final String NEW_EPISODES_BADGE_TYPE_PREF = "new_episodes_badge_type_pref";
    public static final String DEFAULT_SECTION_ON_START_PREF = "default_section_on_start_pref";
    public static final String REMOVE_PADDING_PREF = "remove_padding_of_cards";
    public static final String CARDS_COUNT_PORTRAIT_PREF = "cards_count_portrait";
    public static final String CARDS_COUNT_LANDSCAPE_PREF = "cards_count_landscape";
    public static final String EXOPLAYER_GESTURE_CONTROLS_PREF = "exoplayer_gesture_controls";
    public static final String EXOPLAYER_GESTURE_CONTROLS_BRIGHTNESS_PREF = "exoplayer_gesture_brightness";
    public static final String EXOPLAYER_GESTURE_CONTROLS_VOLUME_PREF = "exoplayer_gesture_volume";
    public static final String EXOPLAYER_GESTURE_REWIND_SECONDS = "exoplayer_gesture_rewind_seconds";
    public static final String SUBTITLES_LINE_COLOR_PREF = "subtitles_line_color";
    public static final String SUBTITLES_TEXT_COLOR_PREF = "subtitles_text_color";
    public static final String SUBTITLES_TEXT_SIZE_PREF = "subtitles_text_size";
    public static final String ENABLE_RAINBOW_MODE_PREF = "enable_rainbow_mode";
    public static final String EXOPLAYER_ORIENTATION_PREF = "exoplayer_orientation";
    public static final String SHOW_DIALOG_CALENDAR_SEARCH_PREF = "show_dlg_calendar_search_pref";
    public static final String SHOW_DIALOG_RELATED_SEARCH_PREF = "show_dlg_related_search_pref";
    public static final String SHOW_DIALOG_SIMILAR_SEARCH_PREF = "show_dlg_similar_search_pref";
    public static final String EXOPLAYER_BATTERY_PREF = "exoplayer_battery";
    public static final String EXOPLAYER_CLOCK_PREF = "exoplayer_clock";
    public static final String CARD_SIZE_PREF = "card_size";
    public static final String SHIKI_USER_ID_PREF = "shikimori_user_id";
    public static final String SHOW_FILE_FILTER_BAR_PREF = "show_file_filter_bar";
    /**
     * Keys for the stored Shikimori OAuth token and its metadata. Nothing in this class reads or
     * writes them.
     */
    public static final String SHIKI_OAUTH_ACCESS_TOKEN = "shiki_oauth_access_token";
    public static final String SHIKI_OAUTH_REFRESH_TOKEN = "shiki_oauth_refresh_token";
    public static final String SHIKI_OAUTH_TOKEN_TYPE = "shiki_oauth_token_type";
    public static final String SHIKI_OAUTH_TOKEN_EXPIRES_IN = "shiki_oauth_token_expires_in";
    public static final String SHIKI_OAUTH_TOKEN_CREATED_AT = "shiki_oauth_token_created_at";

    public static final String SHIKIMORI_LINK = "https://shikimori.org/users/sign_up";
    public static final String GRAVATAR_LINK = "https://gravatar.com";

    /**
     * Fallbacks used when no subtitle value is stored. The size is used by the subtitle size row
     * below; the two colours are packed colour ints.
     */
    public static final int DEFAULT_SUBTITLES_TEXT_SIZE = 22;
    public static final int DEFAULT_SUBTITLES_TEXT_COLOR = -657931;
    public static final int DEFAULT_SUBTITLES_TEXTLINE_COLOR = -13948117;

    /**
     * Static so that the static helpers and dialog callbacks can reach the store. Both the
     * activity's and the fragment's onCreate assign it, so it must not be used before either has
     * run.
     */
    private static SharedPreferences prefs;

    /**
     * Static so updateNicknamePrefInfo can reach it. It points at the row of the most recently
     * created SettingsFragment.
     */
    private static Preference changeNicknamePref;

    @BindView(R.id.toolbar)
    Toolbar toolbar = null;

    /**
     * Static rows so that updateShikimoriPrefInfo, a static method, can refresh them from
     * onActivityResult. They are null until SettingsFragment.onCreate has looked them up.
     */
    private static CheckBoxPreference shikimoriShowNotesCardPref;
    private static CheckBoxPreference shikimoriShowAutobindToastPref;
    private static CheckBoxPreference shikimoriAutomarkPref;
    private static CheckBoxPreference shikimoriAutomarkMangaPref;
    private static Preference shikimoriPref;

    /**
     * Set only after the VLC Remote dialog is shown. The dialog's positive handler reads them when
     * the user confirms, by which time they hold that dialog's fields.
     */
    private static MaterialEditText vlcRemoteIp;
    private static MaterialEditText vlcRemotePort;
    private static MaterialEditText vlcRemoteUserName;
    private static MaterialEditText vlcRemotePassword;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with the stored locale makes every resource lookup in this
        // activity use the chosen language. The language row relies on this when it recreates the
        // activity.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    /**
     * Shows an editable form for the VLC Remote connection. Confirming stores all four fields
     * exactly as typed, so a blank field is saved as an empty string rather than being left unset.
     */
    private static void openVLCRemoteSettingsDialog(Activity activity, String ip, String port,
                                              String userName, String password){

        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title("VLC Remote Settings")
                .customView(R.layout.dialog_vlc_remote_settings, true)
                .positiveText(R.string.permission_dialog_ok)
                .onPositive((dialog1, which) -> {
                    // Runs only when the user confirms. By then the four static fields have been
                    // assigned from this dialog's custom view.
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("vlc_remote_ip", vlcRemoteIp.getText().toString());
                    edit.putString("vlc_remote_port", vlcRemotePort.getText().toString());
                    edit.putString("vlc_remote_username", vlcRemoteUserName.getText().toString());
                    edit.putString("vlc_remote_password", vlcRemotePassword.getText().toString());
                    edit.apply();
                }).show();

        // The custom view only exists once show() has built the dialog, so the fields are looked
        // up after the builder chain.
        vlcRemoteIp = dialog.getCustomView().findViewById(R.id.vlc_remote_ip);
        vlcRemotePort = dialog.getCustomView().findViewById(R.id.vlc_remote_port);
        vlcRemoteUserName = dialog.getCustomView().findViewById(R.id.vlc_remote_username);
        vlcRemotePassword = dialog.getCustomView().findViewById(R.id.vlc_remote_password);

        if (vlcRemoteIp != null && !ip.equals("192.168.0.1"))
            vlcRemoteIp.setText(ip);
        if (vlcRemotePort != null && !port.equals("8080"))
            vlcRemotePort.setText(port);
        if (vlcRemoteUserName != null)
            vlcRemoteUserName.setText(userName);
        if (vlcRemotePassword != null)
            vlcRemotePassword.setText(password);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ActivityUtils receives the result before super, with updateShikimoriPrefInfo as the
        // callback to refresh the Shikimori rows.
        ActivityUtils.handleResult(this, CharacterSource.SHIKIMORI, requestCode, resultCode, data, null, PreferenceActivity::updateShikimoriPrefInfo);
        // The accounts page started VK's sign-in from this activity: the result is its own.
        Fragment page = getFragmentManager().findFragmentById(R.id.content_frame);
        // 1337 is the request code the accounts page used. Passing the result on by hand is needed
        // because the page started the flow through this activity.
        if (requestCode == 1337 && page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** A row with a page of its own (android:fragment) shows that page in the frame; back returns here. */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, Fragment.instantiate(this, pref.getFragment(), pref.getExtras()))
                .addToBackStack(null)
                .commit();
        // Returning true tells the framework the page switch has been handled here.
        return true;
    }

    /**
     * Uses the summary to show the signed-in user's nickname. When no user is signed in, the row
     * is disabled and its summary cleared. Requires changeNicknamePref to be assigned first.
     */
    private static void updateNicknamePrefInfo(Resources res){
        if(AniLabXApi.isAnilabxUserUnauthorized()){
            changeNicknamePref.setEnabled(false);
            changeNicknamePref.setSummary("");
        } else
            changeNicknamePref.setSummary(String.format(res.getString(R.string.anilabx_nickname_change_summary), AniLabXApi.getAnilabxUserNickName()));
    }

    /**
     * Makes the Shikimori rows match the sign-in state. It is called once from the fragment's
     * onCreate after all five static rows are looked up, and again as the sign-in result callback.
     * Calling it earlier would dereference null rows.
     */
    public static void updateShikimoriPrefInfo() {
        if (!ShikimoriApi.isAuthorized()) {
            shikimoriPref.setTitle(R.string.shikimori_login_title);
            shikimoriPref.setSummary(R.string.shikimori_login_summary);

            // Signed out: each option is forced to a fixed state and locked. Only the watched
            // auto-mark key is deleted from the store.
            shikimoriShowNotesCardPref.setChecked(false);
            shikimoriShowNotesCardPref.setEnabled(false);

            shikimoriShowAutobindToastPref.setChecked(true);
            shikimoriShowAutobindToastPref.setEnabled(false);

            shikimoriAutomarkPref.setChecked(false);
            shikimoriAutomarkPref.setEnabled(false);

            shikimoriAutomarkMangaPref.setChecked(false);
            shikimoriAutomarkMangaPref.setEnabled(false);

            SharedPreferences.Editor edit = prefs.edit();
            edit.remove(SHIKIMORI_AUTOMARK_WATCHED);
            edit.apply();
        } else {
            // Signed in: the summary names the login stored under SHIKI_LOGIN_PREF, or is
            // formatted with an empty string if none is stored.
            shikimoriPref.setTitle(R.string.shikimori_login_title_logged);
            shikimoriPref.setSummary(String.format(AniLabXApplication.getContext().getString(R.string.shikimori_login_summary_logged), prefs.getString(SHIKI_LOGIN_PREF, "")));

            // The read defaults match the states shown when signed out: notes card off, autobind
            // toast on, both auto-marks off.
            shikimoriShowNotesCardPref.setChecked(prefs.getBoolean(SHIKIMORI_SHOW_NOTES_CARD_PREF, false));
            shikimoriShowNotesCardPref.setEnabled(true);

            shikimoriShowAutobindToastPref.setChecked(prefs.getBoolean(SHIKIMORI_SHOW_AUTOBIND_TOAST, true));
            shikimoriShowAutobindToastPref.setEnabled(true);

            shikimoriAutomarkPref.setChecked(prefs.getBoolean(SHIKIMORI_AUTOMARK_WATCHED, false));
            shikimoriAutomarkPref.setEnabled(true);

            shikimoriAutomarkMangaPref.setChecked(prefs.getBoolean(SHIKIMORI_AUTOMARK_READED, false));
            shikimoriAutomarkMangaPref.setEnabled(true);
        }
    }

    /**
     * Builds the player list from the fixed resource arrays plus one entry per supported player
     * that is installed, with VLC Remote always last. Entries and values are added in pairs so
     * their indexes stay aligned.
     */
    private static void setListPreferenceData(Activity _activity, MaterialListPreference lp) {
        SharedPreferences sPrefs = prefs;
        // Read once, before any reset below, so each check compares against the choice as it was
        // when the method began.
        String valueSelected = sPrefs.getString("video_player", "ask");

        List<String> entries = new ArrayList<>(Arrays.asList(_activity.getResources().getStringArray(R.array.player_names)));
        List<String> values = new ArrayList<>(Arrays.asList(_activity.getResources().getStringArray(R.array.player_values)));

        Utils.PackageInfo mxPackage = Utils.getMXPackageInfo();
        // If the chosen player is no longer installed, the stored choice falls back to "ask". For
        // example, a stored "mxplayer" with MX Player removed is rewritten to "ask", and
        // "mxplayer" is left out of the values.
        if (mxPackage != null) {
            entries.add("MX Player");
            values.add("mxplayer");
        } else if (valueSelected.equals("mxplayer")) {
            SharedPreferences.Editor edit = sPrefs.edit();
            edit.putString("video_player", "ask");
            edit.apply();
        }

        Utils.PackageInfo vlcPackage = Utils.getVLCPackageInfo();
        if (vlcPackage != null) {
            entries.add("VLC Player");
            values.add("vlc");
        } else if (valueSelected.equals("vlc")) {
            SharedPreferences.Editor edit = sPrefs.edit();
            edit.putString("video_player", "ask");
            edit.apply();
        }

        Utils.PackageInfo nplayerPackage = Utils.getNPlayerPackageInfo();
        if (nplayerPackage != null) {
            entries.add("nPlayer");
            values.add("nplayer");
        } else if (valueSelected.equals("nplayer")) {
            SharedPreferences.Editor edit = sPrefs.edit();
            edit.putString("video_player", "ask");
            edit.apply();
        }

        Utils.PackageInfo bubbleDnPackage = Utils.getBubbleUPnPPackageInfo();
        if (bubbleDnPackage != null) {
            entries.add("BubbleUPnP");
            values.add("bubbleupnp");
        } else if (valueSelected.equals("bubbleupnp")) {
            SharedPreferences.Editor edit = sPrefs.edit();
            edit.putString("video_player", "ask");
            edit.apply();
        }

        entries.add("VLC Remote");
        values.add("vlcremote");

        // Copied to arrays because the list preference takes CharSequence arrays.
        CharSequence[] entry = entries.toArray(new CharSequence[entries.size()]);
        CharSequence[] entryValues = values.toArray(new CharSequence[values.size()]);

        lp.setEntries(entry);
        lp.setEntryValues(entryValues);
        // The row shows the kept choice: "ask" once the chosen player is gone.
        lp.setValue(sPrefs.getString("video_player", "ask"));

        // Sets only the default used when the key has no value. The value displayed comes from the
        // line above.
        lp.setDefaultValue("ask");
    }

    /**
     * Shows the changelog dialog under a fixed tag, so the same tag finds it on a later call.
     */
    public static void openDialogFragment(FragmentManager fragmentManager) {
        ChangelogDialogFragment changelogDialog = new ChangelogDialogFragment();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("changelogdemo_dialog");
        if (prev != null){
            ft.remove(prev);
        }
        changelogDialog.show(fragmentManager, "changelogdemo_dialog");
    }

    /**
     * Asks before clearing. On yes, the summary is recomputed only if deletion fully succeeded;
     * otherwise the old size stays shown.
     */
    private static void openClearCacheDialog(Activity activity, final Preference prefCache) {
        new MaterialDialog.Builder(activity)
                .title(R.string.preferences_cache_clear_title)
                .content(R.string.preferences_cache_clear_description)
                .negativeText(R.string.dialog_no)
                .positiveText(R.string.dialog_yes)
                .onPositive((dialog1, which) -> {
                    if (clearCache()){
                        prefCache.setSummary(initializeCache());
                    }
                }).show();
    }

    /**
     * Returns the combined size of the internal cache directory and, when the platform reports
     * one, the external cache directory, formatted for display.
     */
    private static String initializeCache() {
        long sum = 0;
        sum += getDirSize(AniLabXApplication.getInstance().getCacheDir());
        if (AniLabXApplication.getInstance().getExternalCacheDir() != null){
            sum += getDirSize(AniLabXApplication.getInstance().getExternalCacheDir());
        }
        return readableFileSize(sum);
    }

    /**
     * Recursive total in bytes of every regular file under dir. Subdirectories add their own
     * totals and other entries add nothing.
     */
    public static long getDirSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file != null && file.isDirectory()) {
                size += getDirSize(file);
            } else if (file != null && file.isFile()) {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Chooses the largest 1024-based unit that keeps the value at or above 1. For example, 1536
     * gives log base 1024 of about 1.06, so digit 1 and "1.5 kB". 500 gives digit 0 and "500
     * Bytes". Zero and negatives return "0 Bytes" before the logarithm, which is undefined there.
     */
    public static String readableFileSize(long size) {
        if (size <= 0) {
            return "0 Bytes";
        }
        final String[] units = new String[]{"Bytes", "kB", "MB", "GB", "TB"};
        // Truncating the logarithm ratio to an int gives the unit index, e.g. 1048576 yields 2, so
        // "1 MB".
        int digit = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digit)) + " " + units[digit];
    }

    /**
     * Deletes the internal cache directory tree, including the directory itself. Any exception
     * counts as failure, so the caller keeps the old summary.
     */
    public static boolean clearCache() {
        try {
            return deleteDir(AniLabXApplication.getInstance().getCacheDir());
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Deletes depth-first because File.delete removes a directory only when it is empty. It stops
     * and returns false at the first entry that cannot be deleted, leaving the rest in place. A
     * null or non-existent path also returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that the views created afterwards use it.
        setTheme(AniLabXApplication.getInstance().getThemeStyleResID());
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.preference_activity_custom);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After a recreate, such as a language change or rotation, the fragment manager restores
        // the page already in the frame. Adding another only when the frame is empty avoids
        // stacking a second copy.
        if (getFragmentManager().findFragmentById(R.id.content_frame) == null) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through the back action, so on a sub-page it first pops back to the main
            // page instead of closing the screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static class SettingsFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Formats the stored rewind seconds into the row summary, using 10 when nothing is stored.
         */
        private void updateGestureRewindInfo(String key) {
            Preference pref = findPreference(key);
            pref.setSummary(String.format(getString(R.string.preference_gesture_volume_sec_summary), prefs.getInt(key, 10)));
        }

        /**
         * Asks for whole seconds, 1 to 3 digits, with the stored value prefilled. The number-only
         * input blocks letters, and the length range keeps the value within 0 to 999 so parseInt
         * succeeds. For example, entering "15" stores 15 and the summary shows 15.
         */
        private void setGestureRewindSeconds(int title, int summary, String key) {
            new MaterialDialog.Builder(getActivity())
                    .title(title)
                    .content(summary)
                    .positiveText(R.string.dialog_watched_set_button)
                    .negativeText(R.string.cancel)
                    .onNegative((dialog, which) -> dialog.dismiss())
                    .inputRangeRes(1, 3, R.color.accent)
                    .inputType(InputType.TYPE_CLASS_NUMBER)
                    .input(getActivity().getString(R.string.seconds), String.valueOf(prefs.getInt(key, 10)),
                            (dialog, input) -> {
                                prefs.edit().putInt(key, Integer.parseInt(input.toString())).apply();
                                updateGestureRewindInfo(key);
                            })
                    .show();
        }

        /**
         * Fills a row's summary template with the stored int for prefName, or with defaultValue
         * when none is stored.
         */
        private void updatePrefSummary(String prefName, int prefSummaryID, int defaultValue){
            Preference pref = findPreference(prefName);
            pref.setSummary(String.format(getString(prefSummaryID), prefs.getInt(prefName, defaultValue)));
        }

        /**
         * Shared numeric input dialog. minRange and maxRange limit the input length in characters,
         * not the value. defaultValue is only the prefill text. The number is stored under
         * prefName on confirm, then the optional callback runs, typically to refresh the summary.
         */
        private void openInputPrefDialog(String prefName, int prefTitleId, int prefSummaryId,
                                         int minRange, int maxRange, int inputHintRes,
                                         int defaultValue, Runnable callback){
            new MaterialDialog.Builder(getActivity())
                    .title(prefTitleId)
                    .content(prefSummaryId)
                    .positiveText(R.string.dialog_watched_set_button)
                    .negativeText(R.string.cancel)
                    .onNegative((dialog, which) -> dialog.dismiss())
                    .inputRangeRes(minRange, maxRange, R.color.accent)
                    .inputType(InputType.TYPE_CLASS_NUMBER)
                    .input(getActivity().getString(inputHintRes), String.valueOf(defaultValue),
                            (dialog, input) -> {
                                prefs.edit().putInt(prefName, Integer.parseInt(input.toString())).apply();
                                if (callback != null)
                                    callback.run();
                            })
                    .show();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            // Assigned again here because this fragment can be created without the activity's
            // onCreate having run first in the same process, for example when restored.
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            AchievementUnlocked achievement = new AchievementUnlocked(getActivity().getApplicationContext());

            AchievementData achievementData = new AchievementData();
            achievementData.setTitle("Hello");
            achievementData.setSubtitle("Test achievement");
            achievementData.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_menu_black_24dp));
            achievementData.setTextColor(Color.WHITE);
            achievementData.setIconBackgroundColor(Color.WHITE);
            achievementData.setBackgroundColor(Color.rgb(51, 51, 51));

            // The card size row is locked on TV devices.
            if (Utils.isRunningOnTVDevice()){
                findPreference(CARD_SIZE_PREF).setEnabled(false);
            }

            Preference changeAvatarPref = findPreference("anilabx_change_avatar");

            // Without a signed-in user the avatar row stays disabled. Otherwise tapping asks for
            // confirmation and then opens the Gravatar site in a custom tab.
            if (AniLabXApi.isAnilabxUserUnauthorized()) {
                changeAvatarPref.setEnabled(false);
            } else {
                changeAvatarPref.setOnPreferenceClickListener(p -> {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.anilabx_avatar_change_title)
                            .content(String.format(getResources().getString(R.string.dialog_avatar_change_conent), AniLabXApi.getAnilabxUserLogin()))
                            .positiveText(R.string.dialog_yes)
                            .negativeText(R.string.dialog_no)
                            .onPositive((dialog, which) -> Utils.createChromeCustomTab(getActivity(), GRAVATAR_LINK))
                            .show();
                    return false;
                });
            }

            Preference pSubSize = findPreference(SUBTITLES_TEXT_SIZE_PREF);
            // Subtitle size: 1 to 3 digits, prefilled with the current value. The callback
            // refreshes the summary after saving.
            updatePrefSummary(SUBTITLES_TEXT_SIZE_PREF, R.string.preference_sub_text_size_summary, DEFAULT_SUBTITLES_TEXT_SIZE);

            pSubSize.setOnPreferenceClickListener(p -> {
                openInputPrefDialog(SUBTITLES_TEXT_SIZE_PREF, R.string.preference_sub_text_size_title,
                                    R.string.dialog_sub_text_size_summary, 1, 3,
                                    R.string.preference_sub_text_size_summary, prefs.getInt(SUBTITLES_TEXT_SIZE_PREF, DEFAULT_SUBTITLES_TEXT_SIZE),
                                    () -> {
                                        updatePrefSummary(SUBTITLES_TEXT_SIZE_PREF, R.string.preference_sub_text_size_summary, DEFAULT_SUBTITLES_TEXT_SIZE);
                                    });
                return false;
            });

            // Assigned before updateNicknamePrefInfo, which dereferences the static field.
            changeNicknamePref = findPreference("anilabx_change_nickname");
            updateNicknamePrefInfo(getResources());

            // Nickname change: 2 to 20 characters, prefilled with the current nickname.
            // autoDismiss(false) keeps the dialog open until the request succeeds, so a rejected
            // change leaves the text in place to edit.
            changeNicknamePref.setOnPreferenceClickListener(p -> {
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.anilabx_nickname_change_title)
                        .content(R.string.dialog_change_nickname_content)
                        .positiveText(R.string.dialog_change)
                        .negativeText(R.string.cancel)
                        .onNegative((dialog, which) -> dialog.dismiss())
                        .inputRangeRes(2, 20, R.color.accent)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .input(getResources().getString(R.string.auth_dialog_nickname), AniLabXApi.getAnilabxUserNickName(), (dialog, input) -> {
                            // The result arrives as an Object and is cast to Boolean. UI updates
                            // are posted with runOnUiThread, and the dialog is dismissed only on
                            // success.
                            Aasync.with(getActivity())
                                    .doWork(context -> AniLabXApi.getInstance().changeUserNickname(input.toString()))
                                    .onSuccess(isSuccess -> {
                                        if ((Boolean) isSuccess) {
                                            updateNicknamePrefInfo(getResources());
                                            getActivity().runOnUiThread(() ->
                                                    Snackbar.make(getView(), R.string.snackbar_change_nickname_success, Snackbar.LENGTH_SHORT).show());
                                            dialog.dismiss();
                                        } else {
                                            getActivity().runOnUiThread(() ->
                                                    Toast.makeText(getActivity(), R.string.toast_change_nickname_failed, Toast.LENGTH_SHORT).show());
                                        }
                                    }).execute();
                        })
                        .autoDismiss(false)
                        .show();
                return false;
            });

            // Timeouts are entered in milliseconds with 4–9 digits, so they fit an int. The Request
            // constants serve as both the fallback and the prefill.
            Preference connectTimeout = findPreference(NIGMAX_CONNECT_TIMEOUT_PREF);
            updatePrefSummary(NIGMAX_CONNECT_TIMEOUT_PREF, R.string.preference_timeout_summary, Request.CONNECT_TIMEOUT);
            connectTimeout.setOnPreferenceClickListener(p -> {
                openInputPrefDialog(NIGMAX_CONNECT_TIMEOUT_PREF, R.string.dialog_conn_timeout_title,
                        R.string.dialog_conn_timeout_summary, 4, 9,
                        R.string.milliseconds, Request.CONNECT_TIMEOUT,
                        () -> updatePrefSummary(NIGMAX_CONNECT_TIMEOUT_PREF, R.string.preference_timeout_summary, Request.CONNECT_TIMEOUT));
                return false;
            });

            Preference readTimeout = findPreference(NIGMAX_READ_TIMEOUT_PREF);
            updatePrefSummary(NIGMAX_READ_TIMEOUT_PREF, R.string.preference_timeout_summary, Request.READ_TIMEOUT);
            readTimeout.setOnPreferenceClickListener(p -> {
                openInputPrefDialog(NIGMAX_READ_TIMEOUT_PREF, R.string.dialog_read_timeout_title,
                        R.string.dialog_read_timeout_summary, 4, 9,
                        R.string.milliseconds, Request.READ_TIMEOUT,
                        () -> updatePrefSummary(NIGMAX_READ_TIMEOUT_PREF, R.string.preference_timeout_summary, Request.READ_TIMEOUT));
                return false;
            });

            // Uses the same 4 to 9 digit rule as the timeouts, with 30000 ms as both fallback and
            // prefill.
            Preference rxDisposeTime = findPreference(RX_AUTO_DISPOSE_TIME_PREF);
            updatePrefSummary(RX_AUTO_DISPOSE_TIME_PREF, R.string.preference_timeout_summary, 30000);
            rxDisposeTime.setOnPreferenceClickListener(p -> {
                openInputPrefDialog(RX_AUTO_DISPOSE_TIME_PREF, R.string.dialog_rx_auto_dispose_time_title,
                        R.string.dialog_read_timeout_summary, 4, 9,
                        R.string.milliseconds, 30000,
                        () -> updatePrefSummary(RX_AUTO_DISPOSE_TIME_PREF, R.string.preference_timeout_summary, 30000));
                return false;
            });

            // The stored seconds feed the summary now; the tap opens the input dialog.
            Preference exoplayer_gesture_rewind_seconds = findPreference(EXOPLAYER_GESTURE_REWIND_SECONDS);
            updateGestureRewindInfo(EXOPLAYER_GESTURE_REWIND_SECONDS);
            exoplayer_gesture_rewind_seconds.setOnPreferenceClickListener(p -> {
                setGestureRewindSeconds(R.string.dialog_rewind_sec_title, R.string.dialog_rewind_sec_summary, EXOPLAYER_GESTURE_REWIND_SECONDS);
                return false;
            });

            Preference exoplayer_playback_speed = findPreference("exo_playback_speed");
            exoplayer_playback_speed.setSummary(String.format(java.util.Locale.US, "x%3.2f", Settings.getExoPlaybackSpeed()));
            exoplayer_playback_speed.setOnPreferenceChangeListener((preference, newValue) -> {
                // List values are stored as strings in hundredths. For example, "125" becomes 1.25
                // and the summary shows "x1.25". Locale.US keeps the decimal point a dot.
                float value = (float) Integer.parseInt((String) newValue) / 100;
                exoplayer_playback_speed.setSummary(String.format(java.util.Locale.US, "x%3.2f", value));
                return true;
            });

            // All four rows must be looked up before updateShikimoriPrefInfo runs further down.
            shikimoriPref = findPreference("shikimori_login");
            shikimoriShowNotesCardPref = ((CheckBoxPreference) findPreference(SHIKIMORI_SHOW_NOTES_CARD_PREF));
            
            shikimoriShowAutobindToastPref = ((CheckBoxPreference) findPreference(SHIKIMORI_SHOW_AUTOBIND_TOAST));
            // The framework toggles the checkbox before this listener runs, so isChecked is the
            // new state. Turning the toast off warns and stores false. Turning it on deletes the
            // key, so readers fall back to their default.
            shikimoriShowAutobindToastPref.setOnPreferenceClickListener(p -> {
                SharedPreferences.Editor edit = prefs.edit();
                if (!shikimoriShowAutobindToastPref.isChecked()){
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.dialog_warning)
                            .content(R.string.dialog_show_autobind_toast_content)
                            .positiveText(R.string.permission_dialog_ok)
                            .show();

                    edit.putBoolean(SHIKIMORI_SHOW_AUTOBIND_TOAST,
                            shikimoriShowAutobindToastPref.isChecked());
                    edit.apply();
                } else {
                    edit.remove(SHIKIMORI_SHOW_AUTOBIND_TOAST);
                    edit.apply();
                }

                // Returning false lets the normal click handling continue.
                return false;
            });

            shikimoriAutomarkPref = ((CheckBoxPreference) findPreference(SHIKIMORI_AUTOMARK_WATCHED));
            // Same pattern but reversed: enabling auto-mark warns and stores true, and disabling
            // deletes the key.
            shikimoriAutomarkPref.setOnPreferenceClickListener(p -> {
                SharedPreferences.Editor edit = prefs.edit();
                if (shikimoriAutomarkPref.isChecked()){
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.dialog_warning)
                            .content(R.string.dialog_automark_from_shiki_content)
                            .positiveText(R.string.permission_dialog_ok)
                            .show();

                    edit.putBoolean(SHIKIMORI_AUTOMARK_WATCHED,
                            shikimoriAutomarkPref.isChecked());
                    edit.apply();
                } else {
                    edit.remove(SHIKIMORI_AUTOMARK_WATCHED);
                    edit.apply();
                }

                return false;
            });

            shikimoriAutomarkMangaPref = ((CheckBoxPreference) findPreference(SHIKIMORI_AUTOMARK_READED));
            shikimoriAutomarkMangaPref.setOnPreferenceClickListener(p -> {
                SharedPreferences.Editor edit = prefs.edit();
                if (shikimoriAutomarkMangaPref.isChecked()){
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.dialog_warning)
                            .content(R.string.dialog_automark_readed_from_shiki_content)
                            .positiveText(R.string.permission_dialog_ok)
                            .show();

                    edit.putBoolean(SHIKIMORI_AUTOMARK_READED,
                            shikimoriAutomarkMangaPref.isChecked());
                    edit.apply();
                } else {
                    edit.remove(SHIKIMORI_AUTOMARK_READED);
                    edit.apply();
                }

                return false;
            });

            // Runs only after every static Shikimori row has been assigned above.
            updateShikimoriPrefInfo();

            shikimoriPref.setOnPreferenceClickListener(p -> {
                // The sign-in result comes back through the activity's onActivityResult, which
                // refreshes these rows.
                ActivityUtils.startLogin(getActivity(), null, CharacterSource.SHIKIMORI, true, null);
                return true;
            });

            Preference languagePref = findPreference("app_lang_pref");
            languagePref.setOnPreferenceChangeListener((preference, newValue) -> {
                // "system" maps to null before being passed to LocaleManager. Recreating the
                // activity re-runs attachBaseContext so the new locale applies to this screen
                // straight away.
                String chosedNewValue = "system".equals(newValue) ? null : (String) newValue;
                LocaleManager.setNewLocale(getActivity(), chosedNewValue);
                getActivity().recreate();
                Toast.makeText(getActivity(), R.string.restart_app, Toast.LENGTH_LONG).show();
                return true;
            });

            // The change is saved, and a toast tells the user to restart the app for it to take
            // effect.
            findPreference("glide_decode_format").setOnPreferenceChangeListener((preference, newValue) -> {
                Toast.makeText(getActivity(), R.string.restart_app, Toast.LENGTH_LONG).show();
                return true;
            });

            findPreference("vlc_remote").setOnPreferenceClickListener(p -> {
                // These defaults are the same values the dialog skips, so a host and port that
                // were never set show up as blank fields.
                String ip = prefs.getString("vlc_remote_ip", "192.168.0.1");
                String port = prefs.getString("vlc_remote_port", "8080");
                String userName = prefs.getString("vlc_remote_username", "");
                String password = prefs.getString("vlc_remote_password", "");

                openVLCRemoteSettingsDialog(getActivity(), ip, port, userName, password);

                return true;
            });


            Preference ver = findPreference("pref_version");
            ver.setTitle(getString(R.string.app_name));
            ver.setSummary(getString(R.string.version) + " " + Utils.getVersionName(getActivity()));
            ver.setOnPreferenceClickListener(p -> {
                achievement
                        .setRounded(true)
                        .setLarge(false)
                        .setTopAligned(true)
                        .setDismissible(false);
                achievement.show(achievementData);
                return true;
            });

            Preference prefCache = findPreference("cache_size");
            prefCache.setTitle(getString(R.string.preference_cache_title));
            // The size is computed and set inside a runOnUiThread block, so the row is updated on
            // the main thread.
            Aasync.without().doWork(context -> {
                getActivity().runOnUiThread(() -> prefCache.setSummary(initializeCache()));
                return true;
            }).execute();
            prefCache.setOnPreferenceClickListener(p -> {
                openClearCacheDialog(getActivity(), prefCache);
                return true;
            });

            MaterialListPreference videoPlayerPref = (MaterialListPreference) findPreference("video_player");
            setListPreferenceData(getActivity(), videoPlayerPref);
            // The list is rebuilt on every tap so it reflects players installed or removed since
            // the page opened. Returning false lets the list dialog still open.
            videoPlayerPref.setOnPreferenceClickListener(p -> {
                setListPreferenceData(getActivity(), videoPlayerPref);
                return false;
            });

            Preference changelog = findPreference("changelog");
            // findPreference returns null when the XML has no row with that key. These rows are
            // guarded so the page still loads without them.
            if (changelog != null) {
                changelog.setOnPreferenceClickListener(p -> {
                    openDialogFragment(getActivity().getFragmentManager());
                    return true;
                });
            }

            Preference feedback = findPreference("feedback");
            if (feedback != null) {
                feedback.setOnPreferenceClickListener(p -> {
                    Utils.composeEmail(getActivity(), new String[]{"support@mail.example"}, "Feedback", "");
                    return true;
                });
            }

            Preference checkUpdate = findPreference("check_update");
            if (checkUpdate != null) {
                checkUpdate.setOnPreferenceClickListener(p -> {
                    Utils.checkForUpdates(getActivity(), false, false);
                    return true;
                });
            }

            Preference themePref = findPreference("theme");
            themePref.setEnabled(false);

            themePref.setOnPreferenceChangeListener((preference, newValue) -> {
                Toast.makeText(getActivity(), R.string.restart_app, Toast.LENGTH_LONG).show();
                return true;
            });

            Preference moviesAsListPref = findPreference("show_movies_as_list");
            moviesAsListPref.setEnabled(false);

            moviesAsListPref.setOnPreferenceChangeListener((preference, newValue) -> {
                Toast.makeText(getActivity(), R.string.restart_app, Toast.LENGTH_LONG).show();
                return true;
            });

            final CheckBoxPreference migrateToSD = (CheckBoxPreference) findPreference("migrate_db_sd");

            // The SD migration row is locked once the flag is stored, and also when the external
            // database file already exists. In that case it is also shown checked.
            if (prefs.getBoolean("migrate_db_sd", false)) {
                migrateToSD.setEnabled(false);
            }

            if (new File(Utils.getExternalDbPath()).exists()) {
                migrateToSD.setEnabled(false);
                migrateToSD.setChecked(true);
            }

            migrateToSD.setOnPreferenceChangeListener((preference, newValue) -> {
                Toast.makeText(getActivity(), R.string.restart_app, Toast.LENGTH_LONG).show();
                return true;
            });

            Preference prefUpdateFrequency = findPreference("update_frequency_pref");
            prefUpdateFrequency.setOnPreferenceChangeListener((preference, newValue) -> {
                String sUpdateFrequency = (String) newValue;
                // Reschedules the background update as soon as a new frequency is chosen, passing
                // the value as the list's string.
                UpdateServiceReceiver.scheduleUpdateWithFrequency(AniLabXApplication.getContext(), sUpdateFrequency, false, true, UpdateServiceReceiver.libraryType);
                return true;
            });

            Preference prefTvMode = findPreference("enforce_tv_mode");
            prefTvMode.setOnPreferenceChangeListener((preference, newValue) -> {
                Toast.makeText(getActivity(), R.string.restart_app, Toast.LENGTH_LONG).show();
                return true;
            });

            // In beta builds the beta-channel switch is removed from the additional category.
            if (BuildConfig.BETA) {
                Preference betaUpdateCheck = findPreference("use_update_beta_channel");
                PreferenceCategory prefCat = (PreferenceCategory) findPreference("category_additional");
                prefCat.removePreference(betaUpdateCheck);
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only these four layout keys raise the shared redraw flag, so the movie list rebuilds
            // its grid. Other keys are ignored here.
            if (key.equals(REMOVE_PADDING_PREF) || key.equals(CARD_SIZE_PREF)
            || key.equals(CARDS_COUNT_PORTRAIT_PREF) || key.equals(CARDS_COUNT_LANDSCAPE_PREF)) {
                String TAG = "AniLabX/PrefChange";
                Log.v(TAG, "**** KEY " + key + " modified ****");
                MoviesFragment.mNeedRedrawRecyclerView = true;
            }
        }

        @Override
        public void onResume() {
            // The listener is registered in onResume and removed in onPause, so changes are
            // noticed only while this page is in the foreground.
            super.onResume();
            //noinspection ConstantConditions
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            //noinspection ConstantConditions
            getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
        }
    }
}
