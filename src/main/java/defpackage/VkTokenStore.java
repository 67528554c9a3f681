package defpackage;

import com.welvovio.apps.anilabx3.AniLabXApplication;

/**
 * Keeps VK's access token (the accounts page stores it here), "" when there is none.
 */
public final class VkTokenStore {

    public static final String TOKEN_SETTING = "vk_access_token";

    private VkTokenStore() {
    }

    public static String getToken() {
        return AniLabXApplication.prefs.getString(TOKEN_SETTING, "");
    }

    public static void setToken(String token) {
        AniLabXApplication.prefs.edit().putString(TOKEN_SETTING, token).apply();
    }
}
