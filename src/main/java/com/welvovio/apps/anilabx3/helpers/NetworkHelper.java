package com.welvovio.apps.anilabx3.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The phone's network as the app's background work sees it.
 */
public final class NetworkHelper {

    public enum NetworkType {
        NONE, WIFI, MOBILE
    }

    private NetworkHelper() {
    }

    /** True when the phone is online; with wifiOnly, only on Wi-Fi. */
    public static boolean isNetworkAvailable(Context context, boolean wifiOnly) {
        NetworkInfo network = activeNetwork(context);
        return network != null && network.isConnected() && (!wifiOnly || network.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /** The network the phone is on. Mobile data while roaming counts as none unless roaming is allowed. */
    public static NetworkType getNetworkType(Context context, boolean allowRoaming) {
        NetworkInfo network = activeNetwork(context);
        if (network == null || !network.isConnected()) return NetworkType.NONE;
        if (network.getType() == ConnectivityManager.TYPE_WIFI) return NetworkType.WIFI;
        return network.isRoaming() && !allowRoaming ? NetworkType.NONE : NetworkType.MOBILE;
    }

    private static NetworkInfo activeNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
