package com.welvovio.apps.anilabx3.managers.downloaders;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.welvovio.apps.anilabx3.R;

/**
 * The downloader app LoaderDroid, which takes loads through its ADD_LOADING action.
 */
public final class LoaderDroidDownloader {

    private LoaderDroidDownloader() {
    }

    /** True, with a toast, when no installed app takes LoaderDroid's action. */
    public static boolean isUnavailable(Activity activity) {
        boolean unavailable = new Intent("org.zloy.android.downloader.action.ADD_LOADING")
                .resolveActivity(activity.getPackageManager()) == null;
        if (unavailable) Toast.makeText(activity, R.string.toast_downloader_unavailable, Toast.LENGTH_SHORT).show();
        return unavailable;
    }
}
