package defpackage;

/**
 * The outside services the app is set up for.
 */
public final class PreferenceHelper {

    private PreferenceHelper() {
    }

    /** The service of that type, or null when no address is set for it. */
    public static AccessTokenValue find(ServerType type) {
        String url = Anime365Urls.getSiteUrl(Anime365Server.ANIME365);
        return url.isEmpty() ? null : new AccessTokenValue(url);
    }
}
