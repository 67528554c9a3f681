package com.welvovio.apps.anilabx3.network;

import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.connectx.Request;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The app's HTTP client settings, and the user of the app's own account.
 */
public class AniLabXApi {

    /** The setting that holds the signed-in account's login. */
    public static final String USER_LOGIN_SETTING = "anilabx_user_login";

    /** A client builder with the app's connect and read timeouts. */
    public static OkHttpClient.Builder getOkhttpBuilderInstance() {
        return new OkHttpClient.Builder()
                .connectTimeout(Request.CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(Request.READ_TIMEOUT, TimeUnit.MILLISECONDS);
    }

    /** The signed-in account's login, or "" when no one is signed in. */
    public static String getAnilabxUserLogin() {
        return AniLabXApplication.prefs.getString(USER_LOGIN_SETTING, "");
    }

    public static boolean isAnilabxUserUnauthorized() {
        return getAnilabxUserLogin().isEmpty();
    }
}
