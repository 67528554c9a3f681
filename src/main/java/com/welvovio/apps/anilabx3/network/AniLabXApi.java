package com.welvovio.apps.anilabx3.network;

import com.google.gson.Gson;
import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.connectx.Request;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * The app's HTTP client settings, and the user of the app's own account with the calls of its server.
 */
public class AniLabXApi {

    /** The setting that holds the signed-in account's login. */
    public static final String USER_LOGIN_SETTING = "anilabx_user_login";
    /** The signed-in account's nickname and the token its server gave it. */
    public static final String USER_NICKNAME_SETTING = "anilabx_user_nickname";
    public static final String USER_TOKEN_SETTING = "anilabx_user_token";
    /** The address of the app's server. */
    public static final String API_URL_SETTING = "anilabx_api_url";
    public static final String API_URL = "http://account.parserhost.example";

    private static AniLabXApi instance;
    private final OkHttpClient client = getOkhttpBuilderInstance().build();

    /** The app's latest version on one channel, and where to download it. */
    @Getter
    public static class AppVersion {
        private String version;
        private String url;
    }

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

    public static String getAnilabxUserNickName() {
        return AniLabXApplication.prefs.getString(USER_NICKNAME_SETTING, "");
    }

    public static synchronized AniLabXApi getInstance() {
        if (instance == null) instance = new AniLabXApi();
        return instance;
    }

    private static String url(String path) {
        return AniLabXApplication.prefs.getString(API_URL_SETTING, API_URL) + path;
    }

    /** Gives the signed-in account that nickname on the server, and keeps it; false when the server refuses it. */
    public Boolean changeUserNickname(String nickname) {
        FormBody form = new FormBody.Builder()
                .add("login", getAnilabxUserLogin())
                .add("token", AniLabXApplication.prefs.getString(USER_TOKEN_SETTING, ""))
                .add("nickname", nickname)
                .build();
        try (Response response = client.newCall(new okhttp3.Request.Builder().url(url("/api/user/nickname")).post(form).build()).execute()) {
            if (!response.isSuccessful()) return false;
            AniLabXApplication.prefs.edit().putString(USER_NICKNAME_SETTING, nickname).apply();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The latest version of the app on the beta or the stable channel, or null when the server can't tell. */
    public AppVersion getLatestVersion(boolean beta) {
        okhttp3.Request request = new okhttp3.Request.Builder().url(url("/api/version?channel=" + (beta ? "beta" : "stable"))).build();
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful() ? new Gson().fromJson(response.body().string(), AppVersion.class) : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
