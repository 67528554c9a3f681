package defpackage;

import android.content.Context;

import com.welvovio.apps.anilabx3.helpers.PremiumFeaturesHelper;

/**
 * Whether the app runs as its pro version: PremiumFeaturesHelper's gate, open only once it is unlocked.
 */
public final class ProVersion {

    private ProVersion() {
    }

    public static boolean pro(Context context) {
        return !PremiumFeaturesHelper.isLockPremiumFeatures();
    }
}
