/*
 * Checks that LockHelper counts nested calls. Two lockDevice calls hold the wake lock and two
 * Wi-Fi locks. Each unlockDevice releases one Wi-Fi lock, and the wake lock is let go only by the
 * second unlock.
 */
package com.welvovio.apps.anilabx3.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class LockHelperTest {

    @Test
    public void eachLockHoldsBothLocksUntilItsUnlock() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        LockHelper.lockDevice(context);
        LockHelper.lockDevice(context);
        // Robolectric keeps the most recently created wake lock, and this is the one tracked
        // through both unlocks.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // The shadow counts held Wi-Fi locks, so 2 means one per lockDevice call.
        assertEquals(2, shadowOf(wifi).getActiveLockCount());

        LockHelper.unlockDevice(context);
        // After one of two unlocks the wake lock must still be held, so it acts as a counted lock.
        assertTrue(wakeLock.isHeld());
        assertEquals(1, shadowOf(wifi).getActiveLockCount());
        LockHelper.unlockDevice(context);
        assertFalse(wakeLock.isHeld());
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
    }
}
