package defpackage;

import com.welvovio.api.shikimori.ShikimoriApi;
import com.welvovio.api.shikimori.utils.UtilsKtKt;
import com.welvovio.apps.anilabx3.AniLabXApplication;

/**
 * The Shikimori addresses the app uses: the mirror chosen on the login screen.
 */
public final class ApiUrls {

    private ApiUrls() {
    }

    /** The chosen mirror (the setting ShikimoriApi.MIRROR_SETTING), or the main address when none is chosen. */
    public static String getBaseUrl() {
        return AniLabXApplication.prefs.getString(ShikimoriApi.MIRROR_SETTING, UtilsKtKt.getSHIKIMORI_MAIN_URL());
    }
}
