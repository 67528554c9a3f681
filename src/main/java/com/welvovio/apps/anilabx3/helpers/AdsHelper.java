/*
 * Keeps a process-wide showAds flag that decides whether banner ads are built and loaded, and sets
 * that flag from stored state. isDeviceWhiteListed turns ads off when the user's no-ads token
 * matches an MD5 of the login plus a decoded constant, and it records the current time under a
 * secure preference key and a "no_ads" preference. isNoAdsEligible later keeps ads off only while
 * that time plus one month is still ahead. enableAds resets the flag and isDeviceSealed can only
 * clear it. newAdView reads the flag, so these checks must run before views are built for them to
 * take effect.
 */
package com.welvovio.apps.anilabx3.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.managers.Utils;
import com.welvovio.apps.anilabx3.models.UserInfo;
import com.welvovio.apps.anilabx3.network.AniLabXApi;
import com.welvovio.nigmax.core.utils.GUString;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Date;

import static com.welvovio.apps.anilabx3.AniLabXApplication.prefs;
import static com.welvovio.apps.anilabx3.AniLabXApplication.prefsSecure;

public class AdsHelper {

    private static final String TAG = "AniLabX/AD";
    /**
     * Base64 text that is decoded and appended to the lowercased login before hashing in
     * isDeviceWhiteListed.
     */
    private static String PERM_SOUP_TOKEN = "aFkxUGl6RGFEWjFHdVJkQA==";
    /**
     * MD5 hex digests, compared case-insensitively with the MD5 of the device id in
     * isDeviceSealed.
     */
    private static final String DEBUG_DEVICES[] = {
            "5F7F12BA90B5E1C8C1FC2072BBDEA513", "ABE4D85D172787FAD667F55AE0471DFE", "31B02CA49DD3B9DF9A3E61FC258DCC66"
    };
    /**
     * Shared mutable switch read by newAdView; it starts true, so ads show until a check clears
     * it.
     */
    public static boolean showAds = true;

    public static AdRequest buildAdRequest(){
        return new AdRequest.Builder().build();
    }

    /**
     * Returns null when showAds is false, so callers must handle a missing view. The ad unit id is
     * kept Base64-encoded in a string resource and decoded here before the first ad is requested.
     */
    public static AdView newAdView(Context context, AdSize adSize) {
        AdView mAdView = null;
        if (showAds) {
            mAdView = new AdView(context);
            mAdView.setAdSize(adSize);
            mAdView.setAdUnitId(new String(Base64.decode(context.getResources().getString(R.string.mbb_id), Base64.DEFAULT)));
            requestNewAd(mAdView);
        }
        return mAdView;
    }

    /**
     * Load failures are logged instead of thrown, so a failed ad request does not stop the caller.
     */
    public static void requestNewAd(AdView adView) {
        try {
            adView.loadAd(buildAdRequest());
        } catch (Exception e) {
            Log.e("AniLabX/AD", e.getMessage());
        }
    }

    /**
     * Despite its name it returns nothing and only updates showAds and stored state. The secure
     * key holds the text written by isDeviceWhiteListed, and adding one month to it gives the end
     * of the ad-free period. A missing or unparsable value ends in the swallowed exception and
     * leaves everything unchanged.
     */
    public static void isNoAdsEligible() {
        // An unauthorized user loses the stored time first, so the parse below fails and showAds
        // stays as it was.
        if (AniLabXApi.isAnilabxUserUnauthorized())
            prefsSecure.removeValue(new String(Base64.decode("Y2hlY2tlZDI=\n", Base64.DEFAULT)));

        try {
            Calendar calCheckDate = Calendar.getInstance();
            Calendar calExpiryDate = Calendar.getInstance();
            calCheckDate.setTime(new Date(prefsSecure.getString(new String(Base64.decode("Y2hlY2tlZDI=\n", Base64.DEFAULT)))));
            calCheckDate.add(Calendar.MONTH, 1);

            // Example: a time stored on the 10th of one month gives the 10th of the next. Checked
            // on the 20th of the first month, this is true and ads go off; checked on the 11th of
            // the next month, it is false and both markers are cleared.
            boolean isExpiryDateReached = calCheckDate.after(calExpiryDate);
            if (isExpiryDateReached) {
                showAds = showAds && !isExpiryDateReached;
            } else {
                prefsSecure.removeValue(new String(Base64.decode("Y2hlY2tlZDI=\n", Base64.DEFAULT)));
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("no_ads");
                editor.apply();
            }

        } catch (Exception ignored) {
        }

    }

    /**
     * Runs only when the user has a no-ads token and a non-empty login. A match while showAds is
     * true records the current time and a "no_ads" preference and turns ads off; any other outcome
     * sets showAds back to true.
     */
    public static void isDeviceWhiteListed(UserInfo anilabxUser) {
        if (anilabxUser.getNoAdsToken() != null && !AniLabXApi.getAnilabxUserLogin().isEmpty()) {
            String PERM_SOUP_TOKEN = new String(Base64.decode(AdsHelper.PERM_SOUP_TOKEN, Base64.DEFAULT));
            String supposeToBeToken = GUString.toMd5(AniLabXApi.getAnilabxUserLogin().toLowerCase() + PERM_SOUP_TOKEN);

            if (anilabxUser.getNoAdsToken().equalsIgnoreCase(supposeToBeToken) && showAds) {
                // Stored as Date.toString text; isNoAdsEligible reads it back with new
                // Date(String).
                prefsSecure.put(new String(Base64.decode("Y2hlY2tlZDI=\n", Base64.DEFAULT)), Calendar.getInstance().getTime().toString());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("no_ads", true);
                editor.apply();
                showAds = false;
            } else {
                showAds = true;
            }
        }
    }

    /**
     * Clears both stored markers, so a later isNoAdsEligible finds nothing to restore.
     */
    public static void enableAds() {
        prefsSecure.removeValue(new String(Base64.decode("Y2hlY2tlZDI=\n", Base64.DEFAULT)));
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("no_ads");
        editor.apply();
        showAds = true;
    }

    /**
     * Hashes the device id with MD5 and looks it up in DEBUG_DEVICES; a match turns ads off. The
     * flag can only be cleared here, never set, and its new value is returned.
     */
    public static boolean isDeviceSealed(Context context) {
        boolean found = false;
        for (String DEBUG_DEVICE : DEBUG_DEVICES) {
            if (DEBUG_DEVICE.equalsIgnoreCase(GUString.toMd5(Utils.getDeviceId(context)))) {
                found = true;
                break;
            }
        }
        showAds = showAds && !found;
        return showAds;
    }
}
