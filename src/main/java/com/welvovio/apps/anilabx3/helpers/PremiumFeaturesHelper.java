/*
 * Decides whether premium features are locked and caps downloads while they are. checkToken checks
 * a repository token against an MD5 of a decoded constant, the lowercased login and the repository
 * type. On a match it stores the subscription end in seconds and the type under Base64-decoded
 * secure preference keys. isPremiumFeaturesEligible and getPremiumFeaturesDaysLeft read these
 * back, and removeValues clears them. lockPremiumFeatures is the shared state: while it is false,
 * checkDownloadsEligible allows unlimited downloads, otherwise ten per day counted in the
 * "downloads" preference.
 */
package com.welvovio.apps.anilabx3.helpers;

import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.welvovio.apps.anilabx3.models.UserInfo;
import com.welvovio.apps.anilabx3.models.UserInfo.RepositoryType;
import com.welvovio.apps.anilabx3.network.AniLabXApi;
import com.welvovio.nigmax.core.utils.GUEnum;
import com.welvovio.nigmax.core.utils.GUString;

import java.util.Calendar;
import java.util.Date;

import static com.welvovio.apps.anilabx3.AniLabXApplication.prefs;
import static com.welvovio.apps.anilabx3.AniLabXApplication.prefsSecure;

public class PremiumFeaturesHelper {

    /**
     * Daily limit, applied by checkDownloadsEligible only while features are locked.
     */
    private static int MAX_DOWNLOADS_PER_DAY = 10;
    /**
     * Starts locked and is changed by checkToken, isPremiumFeaturesEligible and the setter;
     * removeValues leaves it alone.
     */
    private static boolean lockPremiumFeatures = true;

    private static String PERM_SOUP_TOKEN = "ZFoxR1VyREBIWTFwMXpEQA==";
    /**
     * repoTypeName and subToToken hold Base64-encoded preference key names, which are decoded at
     * each use.
     */
    private static String repoTypeName = "cmVwb3R5cGU=\n";
    private static String subToToken = "Y2hlY2tlZHJlcG8y\n";
    /**
     * The stored value has the form "dayOfYear,count".
     */
    private static String DOWNLOADS_TODAY_PREF = "downloads";

    public static boolean isLockPremiumFeatures() {
        return lockPremiumFeatures;
    }

    public static void setLockPremiumFeatures(boolean lockPremiumFeatures) {
        PremiumFeaturesHelper.lockPremiumFeatures = lockPremiumFeatures;
    }

    public static RepositoryType getPremiumFeaturesType() {
        // Maps the type name stored by checkToken back to the enum.
        return GUEnum.valueOf(RepositoryType.class, prefsSecure.getString(new String(Base64.decode(repoTypeName, Base64.DEFAULT))));
    }

    public static int getPremiumFeaturesDaysLeft() {
        long subAtTimeStamp;
        try {
            // Long.parseLong also throws NumberFormatException for null, so a missing value yields
            // 0 days.
            subAtTimeStamp = Long.parseLong(prefsSecure.getString(new String(Base64.decode(subToToken, Base64.DEFAULT))));
        } catch (NumberFormatException e) {
            return (int) 0L;
        }

        // Stored as seconds; converted here to milliseconds for Calendar.
        subAtTimeStamp = subAtTimeStamp * 1000;

        // -1337 seconds marks a subscription without end date
        if (subAtTimeStamp == -1337000L) {
            return Integer.MAX_VALUE;
        }

        Calendar calCheckDate = Calendar.getInstance();
        Calendar calExpiryDate = Calendar.getInstance();
        calCheckDate.setTime(new Date());
        calExpiryDate.setTimeInMillis(subAtTimeStamp);

        // Counts every year as 365 days and adds the day-of-year difference. Example: today is day
        // 360 and the expiry is day 5 of the next year, giving 365 + (5 - 360) = 10. An expiry in
        // the past gives a negative result.
        int days = 0;
        days += (((calExpiryDate.get(Calendar.YEAR) - calCheckDate.get(Calendar.YEAR)) * 365));
        days += (calExpiryDate.get(Calendar.DAY_OF_YEAR) - calCheckDate.get(Calendar.DAY_OF_YEAR));

        return days;
    }

    /**
     * Returns true without counting once features are unlocked. Otherwise it compares today's day
     * of year with the stored day. On the same day with 10 or more downloads it refuses. On the
     * same day with fewer it allows and, for a new download, stores the next count, so "45,3"
     * becomes "45,4". On any other day it resets the record to "day,0" and allows.
     */
    public static boolean checkDownloadsEligible(boolean newDownload) {
        if (!lockPremiumFeatures) return true;

        String[] dayWithDownloaded = prefs.getString(DOWNLOADS_TODAY_PREF, "1,0").split(",");
        int day = Integer.parseInt(dayWithDownloaded[0]);
        int downloaded = Integer.parseInt(dayWithDownloaded[1]);
        int thisDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        Log.d("AniLabX", "day: " + thisDay);
        SharedPreferences.Editor editor = prefs.edit();
        if (thisDay == day) {
            if (downloaded >= MAX_DOWNLOADS_PER_DAY) {
                return false;
            } else {
                if (newDownload) {
                    editor.putString(DOWNLOADS_TODAY_PREF, thisDay + "," + (++downloaded));
                    editor.apply();
                }
                return true;
            }
        } else {
            editor.putString(DOWNLOADS_TODAY_PREF, thisDay + ",0");
            editor.apply();
            return true;
        }
    }

    /**
     * Counts one download by running the eligibility check with newDownload set; its result is
     * discarded.
     */
    public static void addDownloadCount() {
        checkDownloadsEligible(true);
    }

    /**
     * Returns nothing; it only updates lockPremiumFeatures and the stored values, and any
     * exception leaves the flag as it was.
     */
    public static void isPremiumFeaturesEligible() {

        // An unauthorized user's stored subscription is cleared first, so the checks below find no
        // stored values.
        if (AniLabXApi.isAnilabxUserUnauthorized()) PremiumFeaturesHelper.removeValues();

        try {
            RepositoryType repositoryType = GUEnum.valueOf(RepositoryType.class, prefsSecure.getString(new String(Base64.decode(repoTypeName, Base64.DEFAULT))));
            long subAtTimeStamp;
            try {
                subAtTimeStamp = Long.parseLong(prefsSecure.getString(new String(Base64.decode(subToToken, Base64.DEFAULT))));
                subAtTimeStamp *= 1000;
            } catch (NumberFormatException e) {
                // A missing or non-numeric timestamp becomes 0, the epoch, which is already past.
                subAtTimeStamp = 0;
            }

            Calendar calCheckDate = Calendar.getInstance();
            Calendar calExpiryDate = Calendar.getInstance();
            calExpiryDate.setTimeInMillis(subAtTimeStamp);
            boolean eligible = repositoryType == RepositoryType.BASIC || repositoryType == RepositoryType.SUBSCRIPTION;

            // The -1337 sentinel unlocks only when the type is neither BASIC nor SUBSCRIPTION.
            if (subAtTimeStamp == -1337000L && !eligible) {
                lockPremiumFeatures = false;
                return;
            }

            calCheckDate.setTime(new Date());
            boolean isExpiryDateReached = calCheckDate.after(calExpiryDate);
            // If the subscription has not expired, the flag becomes lock && false, which unlocks.
            // If it has expired and the type is not eligible, the flag keeps its value. If it has
            // expired and the type is BASIC or SUBSCRIPTION, the stored values are cleared and the
            // flag is not touched.
            if (!isExpiryDateReached || !eligible) {
                lockPremiumFeatures = lockPremiumFeatures && isExpiryDateReached;
            } else {
                removeValues();
            }

        } catch (Exception ignored) {

        }

    }

    /**
     * Does nothing without a token or a login. The end time and type are copied from the user
     * record only after the token matches; a mismatch clears them and locks.
     */
    public static void checkToken(UserInfo anilabxUser) {
        if (anilabxUser.getRepositoryToken() == null || AniLabXApi.getAnilabxUserLogin().isEmpty()) return;
        String token;
        String PERM_SOUP_TOKEN = new String(Base64.decode(PremiumFeaturesHelper.PERM_SOUP_TOKEN, Base64.DEFAULT));

        token = GUString.toMd5(PERM_SOUP_TOKEN + AniLabXApi.getAnilabxUserLogin().toLowerCase() + anilabxUser.getRepositoryType().name());

        if (anilabxUser.getRepositoryToken().equalsIgnoreCase(token)) {
            prefsSecure.put(new String(Base64.decode(subToToken, Base64.DEFAULT)), String.valueOf(anilabxUser.getRepositorySubscribeTo()));
            prefsSecure.put(new String(Base64.decode(repoTypeName, Base64.DEFAULT)), anilabxUser.getRepositoryType().name());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("unlock_premium_features", true);
            editor.apply();
            lockPremiumFeatures = false;

        } else {
            removeValues();
            lockPremiumFeatures = true;
        }
    }

    /**
     * Clears both secure keys and the "unlock_premium_features" preference.
     */
    public static void removeValues() {
        prefsSecure.removeValue(new String(Base64.decode(subToToken, Base64.DEFAULT)));
        prefsSecure.removeValue(new String(Base64.decode(repoTypeName, Base64.DEFAULT)));
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("unlock_premium_features");
        editor.apply();
    }
}
