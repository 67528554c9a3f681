/*
 * Checks how AdsHelper's static showAds flag and the app prefs control ad views and the device
 * check. With nothing stored, ads stay on. A signed-in user whose no-ads token doesn't match keeps
 * them, and only setting the flag by hand turns them off until enableAds turns them back on. The
 * steps share static state and the same prefs, so their order matters.
 */
package com.welvovio.apps.anilabx3.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.models.UserInfo;
import com.welvovio.apps.anilabx3.network.AniLabXApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsHelperTest {

    @Test
    public void theNoAdsPeriodAndTheAdViewFollowShowAds() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing stored: no no-ads period, and this phone is no debug device
        AdsHelper.isNoAdsEligible();
        assertTrue(AdsHelper.isDeviceSealed(context));
        AdView adView = AdsHelper.newAdView(context, new AdSize(320, 50));
        // A non-null view means ads are on; with showAds false the same call returns null, as
        // checked further down.
        assertEquals(0, adView.getChildCount());

        // A signed-in user whose no-ads token is not theirs keeps the ads
        AniLabXApplication.prefs.edit().putString(AniLabXApi.USER_LOGIN_SETTING, "sample_user").apply();
        UserInfo user = new UserInfo();
        user.setNoAdsToken("not-a-token");
        AdsHelper.isDeviceWhiteListed(user);
        AdsHelper.isNoAdsEligible();
        assertTrue(AdsHelper.showAds);
        // A failed eligibility check must not write the "no_ads" key.
        assertFalse(AniLabXApplication.prefs.contains("no_ads"));

        // Only the test's own call turns the ads off here
        AdsHelper.showAds = false;
        assertNull(AdsHelper.newAdView(context, new AdSize(320, 50)));
        assertFalse(AdsHelper.isDeviceSealed(context));
        AniLabXApplication.prefs.edit().putBoolean("no_ads", true).apply();
        // enableAds must both set showAds back to true and remove the "no_ads" key stored on the
        // line above.
        AdsHelper.enableAds();
        assertTrue(AdsHelper.showAds);
        assertFalse(AniLabXApplication.prefs.contains("no_ads"));
    }
}
