package com.welvovio.apps.anilabx3.managers.downloaders;

import com.welvovio.apps.anilabx3.managers.AppManager;

/**
 * The downloader app ADM, in whichever of its editions the phone has.
 */
public final class AdmDownloader {

    private static final String[] PACKAGES = {"com.dv.adm.pay", "com.dv.adm", "com.dv.adm.old"};

    private AdmDownloader() {
    }

    /** The installed edition's package, or null. */
    public static String getInstalledPackage() {
        for (String packageName : PACKAGES) {
            if (AppManager.isPackageInstalled(packageName)) return packageName;
        }
        return null;
    }

    public static String getAppName() {
        return "ADM";
    }
}
