package defpackage;

import com.welvovio.apps.anilabx3.AniLabXApplication;

/**
 * The signed-in Shikimori user, as ShikimoriLibApi.requestAccessToken saved it.
 */
public final class SessionHelper {

    private SessionHelper() {
    }

    public static String getNickname() {
        return AniLabXApplication.prefs.getString("shikimori_login_pref", "");
    }

    public static String getAvatarUrl() {
        return AniLabXApplication.prefs.getString("shikimori_avatar_url", "");
    }
}
