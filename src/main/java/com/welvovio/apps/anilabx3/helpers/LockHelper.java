/*
 * Holds one partial wake lock and one Wi-Fi lock for the whole process, so the CPU and Wi-Fi stay
 * on while work runs. lockDevice creates each lock on first use and acquires both under the class
 * monitor; unlockDevice releases one hold of each if it is held. Both locks are reference counted,
 * so every lockDevice call needs its own unlockDevice call before the locks are actually freed.
 */
package com.welvovio.apps.anilabx3.helpers;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

public class LockHelper {

    private static final String TAG = "LockHelper";

    private static final String WAKE_LOCK_TAG = "AniLabX.WakeLock";
    private static final String WIFI_LOCK_TAG = "AniLabX.WifiLock";

    /**
     * Created on the first lockDevice call and reused afterwards; until then both are null, which
     * unlockDevice checks before touching them.
     */
    private static WifiManager.WifiLock wifiLockStatic;
    private static PowerManager.WakeLock wakeLockStatic;

    private LockHelper() {
    }

    public static void lockDevice(Context context) {
        synchronized (LockHelper.class) {
            Log.d(TAG, "[DS] *** Lock Device ***");
            if (wakeLockStatic == null) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLockStatic = powerManager.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "alx.WakeLock");
                wakeLockStatic.setReferenceCounted(true);
            }
            // With reference counting each acquire adds one hold; for example, two lockDevice
            // calls need two unlockDevice calls.
            wakeLockStatic.acquire();

            if (wifiLockStatic == null) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // Devices at or below FROYO get WIFI_MODE_FULL, and newer ones get the
                // high-performance mode from getModeWifi8.
                int mode = Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO ? WifiManager.WIFI_MODE_FULL : getModeWifi8();
                wifiLockStatic = wifiManager.createWifiLock(mode, "alx.WifiLock");
                wifiLockStatic.setReferenceCounted(true);
            }
            wifiLockStatic.acquire();
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private static int getModeWifi8() {
        return WifiManager.WIFI_MODE_FULL_HIGH_PERF;
    }

    /**
     * Releases at most one hold per lock; the isHeld checks keep a call with no matching
     * lockDevice from reaching release.
     */
    public static void unlockDevice(Context context) {

        Log.d(TAG, "[DS] *** Wake UnLock Device ***");
        if (wakeLockStatic != null) {
            if (wakeLockStatic.isHeld())
                wakeLockStatic.release();
        }
        Log.d(TAG, "[DS] *** Wifi UnLock Device ***");
        if (wifiLockStatic != null) {
            if (wifiLockStatic.isHeld())
                wifiLockStatic.release();
        }
    }
}
