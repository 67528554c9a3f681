package defpackage;

import com.welvovio.api.shikimori.ShikimoriApi;
import com.welvovio.apps.anilabx3.AniLabXApplication;

/**
 * The screens' choices kept in the app's settings.
 */
public final class ContentTypePrefs {

    private ContentTypePrefs() {
    }

    /** Keeps the Shikimori mirror picked on the login screen, which ApiUrls.getBaseUrl() reads. */
    public static void setContentType(String link) {
        AniLabXApplication.prefs.edit().putString(ShikimoriApi.MIRROR_SETTING, link).apply();
    }
}
