package defpackage;

import com.welvovio.apps.anilabx3.AniLabXApplication;

/**
 * Keeps Anime365's access token (the accounts page stores it here), "" when there is none.
 */
public final class Anime365TokenStore {

    public static final String TOKEN_SETTING = "anime365_access_token";

    private Anime365TokenStore() {
    }

    public static String getToken() {
        return AniLabXApplication.prefs.getString(TOKEN_SETTING, "");
    }

    public static void setToken(String token) {
        AniLabXApplication.prefs.edit().putString(TOKEN_SETTING, token).apply();
    }
}
