package com.welvovio.apps.anilabx3.managers.downloaders;

/**
 * The downloader app that loads m3u8 playlists: its package, the activity that takes a playlist, and its name.
 */
public final class M3u8Downloader {

    public static final String PACKAGE_NAME = "com.m3u8.downloader";
    public static final String ACTIVITY_NAME = PACKAGE_NAME + ".DownloadActivity";
    public static final String APP_NAME = "M3U8 Downloader";

    private M3u8Downloader() {
    }
}
