package com.welvovio.apps.anilabx3.managers;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.interfaces.EpisodeWatchedCallback;
import com.welvovio.apps.anilabx3.models.Movie;
import com.welvovio.apps.anilabx3.models.ParseLink;
import com.welvovio.apps.anilabx3.network.AniLabXApi;
import com.welvovio.nigmax.core.items.content.model.LinkItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import defpackage.ActivityUtils;

import org.aasync.Aasync;

/**
 * What the app hands to the phone: an episode's video to the player that the setting video_player names (a player
 * app, "ask" for the phone's players, "web-based" for the web player, or "vlcremote" for VLC's HTTP interface at
 * the vlc_remote_* settings), a link to the clipboard, the donation page to the browser.
 */
public final class AppManager {

    /** The request under which a player's result comes back to the fragment. */
    public static final int REQUEST_PLAYER = 1401;

    private AppManager() {
    }

    public static void playVideo(Activity activity, Fragment fragment, Movie content, ParseLink link, String title,
                                 String season, String translation, boolean isPlayerTab, EpisodeWatchedCallback callback) {
        play(activity, fragment, link.getDownloadLink(), link.getHeadersForVideo(), content.getTitle() + " - " + title,
                isPlayerTab, callback);
    }

    /** As playVideo; the link's download link is the first part of the chosen quality. */
    public static void playVideoWithQuality(Activity activity, Fragment fragment, Movie content, ParseLink link,
                                            LinkItem quality, String title, String season, String translation,
                                            boolean isPlayerTab, EpisodeWatchedCallback callback) {
        playVideo(activity, fragment, content, link, title + " (" + quality.getName() + ")", season, translation,
                isPlayerTab, callback);
    }

    /**
     * Hands the video to the player and tells the callback, which marks the episode watched; a player's result
     * then gives the position.
     */
    private static void play(Activity activity, Fragment fragment, String url, HashMap<String, String> headers,
                             String title, boolean isPlayerTab, EpisodeWatchedCallback callback) {
        String player = AniLabXApplication.prefs.getString("video_player", "ask");
        if (player.equals("web-based")) {
            openWebPlayer(activity, fragment, url, headers, callback);
            return;
        } else if (player.equals("vlcremote")) {
            sendToVlcRemote(activity, url);
        } else {
            List<String> headerList = new ArrayList<>();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                headerList.add(header.getKey());
                headerList.add(header.getValue());
            }
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.parse(url), "video/*")
                    .putExtra("title", title)
                    .putExtra("headers", headerList.toArray(new String[0]));
            Utils.PackageInfo app = getPlayerApp(player);
            fragment.startActivityForResult(app != null ? intent.setPackage(app.packageName)
                    : Intent.createChooser(intent, activity.getString(R.string.dialog_select_player)), REQUEST_PLAYER);
        }
        callback.onEpisodeWatched(isPlayerTab);
    }

    /** The installed player app that the setting names, or null ("ask", or the app is gone). */
    private static Utils.PackageInfo getPlayerApp(String player) {
        switch (player) {
            case "mxplayer":
                return Utils.getMXPackageInfo();
            case "vlc":
                return Utils.getVLCPackageInfo();
            case "nplayer":
                return Utils.getNPlayerPackageInfo();
            case "bubbleupnp":
                return Utils.getBubbleUPnPPackageInfo();
            default:
                return null;
        }
    }

    /** Asks VLC's HTTP interface to play the link; a toast tells whether it took it. */
    private static void sendToVlcRemote(Activity activity, String url) {
        HttpUrl request = new HttpUrl.Builder().scheme("http")
                .host(AniLabXApplication.prefs.getString("vlc_remote_ip", "192.168.0.1"))
                .port(Integer.parseInt(AniLabXApplication.prefs.getString("vlc_remote_port", "8080")))
                .addPathSegments("requests/status.xml")
                .addQueryParameter("command", "in_play")
                .addQueryParameter("input", url)
                .build();
        String credentials = Credentials.basic(AniLabXApplication.prefs.getString("vlc_remote_username", ""),
                AniLabXApplication.prefs.getString("vlc_remote_password", ""));
        Aasync.without().doWork(context -> {
            try (Response response = AniLabXApi.getOkhttpBuilderInstance().build().newCall(new Request.Builder()
                    .url(request).header("Authorization", credentials).build()).execute()) {
                return response.isSuccessful();
            }
        }).onSuccess(sent -> Toast.makeText(activity, (Boolean) sent ? R.string.toast_vlc_remote_sent
                : R.string.toast_vlc_remote_refused, Toast.LENGTH_SHORT).show())
                .onError(error -> activity.runOnUiThread(() ->
                        Toast.makeText(activity, R.string.toast_vlc_remote_refused, Toast.LENGTH_SHORT).show()))
                .execute();
    }

    /** The page in the web player (WebViewActivity) with those headers; the episode is marked watched. */
    public static void openWebPlayer(Activity activity, Fragment fragment, String url, HashMap<String, String> headers,
                                     EpisodeWatchedCallback callback) {
        ActivityUtils.openWebView(activity, fragment, url, false, headers, REQUEST_PLAYER);
        callback.onEpisodeWatched(false);
    }

    /** The web player for a video host whose links could not be read: the host's own page plays it. */
    public static void openWebPlayerOnError(Activity activity, Fragment fragment, String url,
                                            HashMap<String, String> headers, EpisodeWatchedCallback callback) {
        openWebPlayer(activity, fragment, url, headers, callback);
    }

    public static void copyToClipboard(Activity activity, View anchor, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        Snackbar.make(anchor, R.string.snackbar_link_copied, Snackbar.LENGTH_SHORT).show();
    }

    public static boolean isPackageInstalled(String packageName) {
        return Utils.getPackageInfo(packageName) != null;
    }

    /** The roots of the removable storage volumes (SD cards), or an empty list when the phone has none. */
    public static String[] getStorageVolumes() {
        List<String> volumes = new ArrayList<>();
        File[] dirs = AniLabXApplication.getContext().getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null && dirs[i].getPath().contains("/Android/")) {
                volumes.add(dirs[i].getPath().substring(0, dirs[i].getPath().indexOf("/Android/")));
            }
        }
        return volumes.toArray(new String[0]);
    }

    /** The list may scroll itself to the first unwatched episode: on every device the app runs on. */
    public static boolean isAutoScrollAvailable() {
        return true;
    }

    /** The donation page of the app's server, in the browser. */
    public static void openDonation(Activity activity) {
        ActivityUtils.openUrl(activity,
                AniLabXApplication.prefs.getString(AniLabXApi.API_URL_SETTING, AniLabXApi.API_URL) + "/donate");
    }
}
