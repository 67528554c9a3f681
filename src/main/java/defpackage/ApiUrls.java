package defpackage;

import com.welvovio.api.shikimori.ShikimoriApi;
import com.welvovio.api.shikimori.utils.UtilsKtKt;
import com.welvovio.apps.anilabx3.AniLabXApplication;

/**
 * The outside addresses the app uses: the Shikimori mirror chosen on the login screen, VK's sign-in page.
 */
public final class ApiUrls {

    private ApiUrls() {
    }

    /** The chosen mirror (the setting ShikimoriApi.MIRROR_SETTING), or the main address when none is chosen. */
    public static String getBaseUrl() {
        return AniLabXApplication.prefs.getString(ShikimoriApi.MIRROR_SETTING, UtilsKtKt.getSHIKIMORI_MAIN_URL());
    }

    /** The address of VK's sign-in page. */
    public static final String VK_OAUTH_SETTING = "vk_oauth_url";
    /** The page VK's sign-in sends the browser to, with the token after '#'; the app takes it over. */
    public static final String VK_REDIRECT_URI = "https://oauth.vk.com/blank.html";

    /** VK's sign-in page for the app's video access; it answers with the token. */
    public static String getVkAuthorizeUrl() {
        return AniLabXApplication.prefs.getString(VK_OAUTH_SETTING, "https://oauth.vk.com")
                + "/authorize?client_id=VK_CLIENT_ID&scope=offline,video&redirect_uri=" + VK_REDIRECT_URI
                + "&display=page&response_type=token&revoke=1&display=android";
    }
}
