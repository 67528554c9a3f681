package com.welvovio.apps.anilabx3.managers.downloaders;

import com.welvovio.apps.anilabx3.managers.AppManager;

/**
 * The downloader app IDM+, in whichever of its editions the phone has; it also loads m3u8 playlists.
 */
public final class IdmDownloader {

    private static final String[] PACKAGES = {"idm.internet.download.manager.plus", "idm.internet.download.manager"};

    private IdmDownloader() {
    }

    /** The installed edition's package, or null. */
    public static String getInstalledPackage() {
        for (String packageName : PACKAGES) {
            if (AppManager.isPackageInstalled(packageName)) return packageName;
        }
        return null;
    }

    public static String getAppName() {
        return "IDM+";
    }
}
