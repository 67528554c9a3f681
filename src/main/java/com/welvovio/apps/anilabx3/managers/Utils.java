package com.welvovio.apps.anilabx3.managers;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.helpers.StorageHelper;
import com.welvovio.apps.anilabx3.models.orm.HistoryInfo;
import com.welvovio.apps.anilabx3.network.AniLabXApi;
import com.welvovio.nigmax.core.items.AlphanumComparator;
import com.welvovio.nigmax.core.items.manga.BaseMangaItem;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.aasync.Aasync;

import defpackage.ActivityUtils;
import defpackage.DialogBuilder;

/**
 * The app's helpers.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * How alike two titles are, in percent: 100 less the share of the longer title that has to change (edit distance,
     * case ignored). "Cowboy" and "Cowboys" are 85 % alike; two empty titles are 100 % alike.
     */
    public static int getStringsSimilarity(String first, String second) {
        String a = first.toLowerCase(Locale.ROOT);
        String b = second.toLowerCase(Locale.ROOT);
        int longer = Math.max(a.length(), b.length());
        if (longer == 0) return 100;
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) row[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int above = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = above;
            }
        }
        return (longer - row[b.length()]) * 100 / longer;
    }

    /** The saved record of that movie, or a new one (Shikimori id 0, not saved yet) when the app has none. */
    public static HistoryInfo getHistoryInfo(String movieId) {
        HistoryInfo historyInfo = HistoryInfo.find(movieId);
        return historyInfo != null ? historyInfo : new HistoryInfo(movieId);
    }

    /** Writes the text to the file at that path (UTF-8), in place of what it held; missing folders are made. */
    public static void saveStringToFile(String path, StringBuilder text) throws IOException {
        FileUtils.writeStringToFile(new File(path), text.toString(), StandardCharsets.UTF_8);
    }

    /** The phone's id for this app (Android's ANDROID_ID). */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** An installed app: its package. */
    public static final class PackageInfo {
        public final String packageName;

        PackageInfo(String packageName) {
            this.packageName = packageName;
        }
    }

    /** The first of these packages that the phone has, or null. */
    public static PackageInfo getPackageInfo(String... packageNames) {
        PackageManager packageManager = AniLabXApplication.getContext().getPackageManager();
        for (String packageName : packageNames) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                return new PackageInfo(packageName);
            } catch (PackageManager.NameNotFoundException notInstalled) {
                // the next one
            }
        }
        return null;
    }

    public static PackageInfo getMXPackageInfo() {
        return getPackageInfo("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ad");
    }

    public static PackageInfo getVLCPackageInfo() {
        return getPackageInfo("org.videolan.vlc");
    }

    public static PackageInfo getNPlayerPackageInfo() {
        return getPackageInfo("com.newin.nplayer.pro");
    }

    public static PackageInfo getBubbleUPnPPackageInfo() {
        return getPackageInfo("com.bubblesoft.android.bubbleupnp");
    }

    /** A TV, or a phone whose user asked for the TV layout (setting enforce_tv_mode). */
    public static boolean isRunningOnTVDevice() {
        UiModeManager uiModeManager = (UiModeManager) AniLabXApplication.getContext().getSystemService(Context.UI_MODE_SERVICE);
        return AniLabXApplication.prefs.getBoolean("enforce_tv_mode", false)
                || uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /** Opens the page in a browser tab over the app. */
    public static void createChromeCustomTab(Activity activity, String url) {
        new CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url));
    }

    /** The app's version as its manifest gives it. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Opens the phone's mail app with a new message to these addresses. */
    public static void composeEmail(Activity activity, String[] addresses, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_EMAIL, addresses)
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_email_app, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the app's server for its latest version (of the beta channel with beta or the setting
     * use_update_beta_channel). A newer one is offered for download; otherwise, unless silent, a toast says so.
     */
    public static void checkForUpdates(Activity activity, boolean silent, boolean beta) {
        boolean betaChannel = beta || AniLabXApplication.prefs.getBoolean("use_update_beta_channel", false);
        Aasync.with(activity)
                .doWork(context -> AniLabXApi.getInstance().getLatestVersion(betaChannel))
                .onSuccess(result -> {
                    AniLabXApi.AppVersion latest = (AniLabXApi.AppVersion) result;
                    if (latest != null && AlphanumComparator.compareStrings(latest.getVersion(), getVersionName(activity)) > 0) {
                        new MaterialDialog.Builder(activity)
                                .title(R.string.update_available_title)
                                .content(String.format(activity.getString(R.string.update_available_content), latest.getVersion()))
                                .positiveText(R.string.update_download)
                                .negativeText(R.string.cancel)
                                .onPositive((dialog, which) -> ActivityUtils.openUrl(activity, latest.getUrl()))
                                .show();
                    } else if (!silent) {
                        Toast.makeText(activity, latest == null ? R.string.update_check_failed : R.string.update_not_found,
                                Toast.LENGTH_SHORT).show();
                    }
                }).execute();
    }

    /** Where the database goes when it is moved to the phone's storage (setting migrate_db_sd). */
    public static String getExternalDbPath() {
        return StorageHelper.DatabaseDir + AniLabXApplication.DATABASE_NAME;
    }
    /** The width of a library card in dp, by the setting card_size (big, normal or small). */
    public static float getCurrentCardWidthInDP(Context context, SharedPreferences prefs) {
        switch (prefs.getString("card_size", "big")) {
            case "small":
                return 100;
            case "normal":
                return 125;
            default:
                return 150;
        }
    }

    /** The name of a library list by its server status (planned, watching, ...). */
    public static int getStatusResourceFromString(String status) {
        switch (status) {
            case "planned":
                return R.string.status_planned;
            case "watching":
                return R.string.status_watching;
            case "completed":
                return R.string.status_completed;
            case "rewatching":
                return R.string.status_rewatching;
            case "on_hold":
                return R.string.status_on_hold;
            default:
                return R.string.status_dropped;
        }
    }

    public static String formatString(Context context, int format, Object... args) {
        return context.getString(format, args);
    }

    /** Puts the text on the clipboard and says so on a snackbar at the view. */
    public static void copyToClipboard(Activity activity, View anchor, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        Snackbar.make(anchor, activity.getString(R.string.copied_to_clipboard, text), Snackbar.LENGTH_SHORT).show();
    }

    /** The label of a content type on a poster: "Anime" and "Manga" in the app's language, other types as written. */
    public static String getContentTypeLabel(Resources resources, String type) {
        switch (type.toUpperCase(Locale.ROOT)) {
            case "ANIME":
                return resources.getString(R.string.title_anime);
            case "MANGA":
                return resources.getString(R.string.title_manga);
            default:
                return type;
        }
    }

    public static int getMangaStatusRes(BaseMangaItem.MangaStatusKind status) {
        switch (status) {
            case ongoing:
                return R.string.manga_status_ongoing;
            case complete:
                return R.string.manga_status_complete;
            case single:
                return R.string.manga_status_single;
            case licensed:
                return R.string.manga_status_licensed;
            default:
                return R.string.manga_status_unknown;
        }
    }

    /** The word for a score from 1 to 10 ("Great" for 9); below 1 the view is hidden. */
    public static void setScoreDescription(float score, TextView view) {
        int rounded = Math.min(10, Math.round(score));
        if (rounded < 1) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(view.getResources().getStringArray(R.array.score_descriptions)[rounded - 1]);
        view.setVisibility(View.VISIBLE);
    }

    /** The value rounded half up to that many decimals: round(9.456f, 2) is 9.46. */
    public static float round(float value, int decimals) {
        return new BigDecimal(Float.toString(value)).setScale(decimals, RoundingMode.HALF_UP).floatValue();
    }

    /** The name of a rate's list (its status in lower case) in the view; a manga is read, not watched. */
    public static void setStatusText(String status, TextView view, boolean manga) {
        view.setText(manga && status.equals("watching") ? R.string.status_reading
                : manga && status.equals("rewatching") ? R.string.status_rereading : getStatusResourceFromString(status));
    }

    /**
     * Asks whether to search the title in the installed parsers; yes runs onSearch. Ticking "Don't ask again" turns
     * the setting key off, so that the search starts at once from then on.
     */
    public static void showSearchDialog(Context context, String key, Runnable onSearch) {
        DialogBuilder.create(context)
                .content(R.string.dialog_search_title_content)
                .checkBoxPromptRes(R.string.dont_ask_again, false, null)
                .positiveText(R.string.action_search)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> {
                    if (dialog.isPromptCheckBoxChecked()) {
                        AniLabXApplication.prefs.edit().putBoolean(key, false).apply();
                    }
                    onSearch.run();
                })
                .show();
    }

    /** "1 episode", "3 episodes". */
    public static String getEpisodesStr(int count, Context context) {
        return context.getResources().getQuantityString(R.plurals.episodes_count, count, count);
    }
}
