package defpackage;

import com.welvovio.apps.anilabx3.AniLabXApplication;

/**
 * Anime365's addresses: the site (setting anime365_url) and its pages.
 */
public final class Anime365Urls {

    public static final String SITE_URL_SETTING = "anime365_url";
    public static final String SITE_URL = "https://smotret-anime.ru";

    private Anime365Urls() {
    }

    public static String getSiteUrl(Anime365Server server) {
        return AniLabXApplication.prefs.getString(SITE_URL_SETTING, SITE_URL);
    }

    /** The sign-in page, after which the site's web player plays for the user. */
    public static String getWebPlayerLoginUrl() {
        return getSiteUrl(Anime365Server.ANIME365) + "/users/login";
    }

    /** The page that shows the signed-in user's access token. */
    public static String getAccessTokenUrl() {
        return getSiteUrl(Anime365Server.ANIME365) + "/api/accessToken";
    }
}
