package com.welvovio.apps.anilabx3.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.models.orm.HistoryInfo;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The app's helpers. So far those of the Shikimori binding.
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
}
