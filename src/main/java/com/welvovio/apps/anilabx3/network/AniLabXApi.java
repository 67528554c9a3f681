package com.welvovio.apps.anilabx3.network;

import com.welvovio.connectx.Request;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The app's HTTP client settings.
 */
public class AniLabXApi {

    /** A client builder with the app's connect and read timeouts. */
    public static OkHttpClient.Builder getOkhttpBuilderInstance() {
        return new OkHttpClient.Builder()
                .connectTimeout(Request.CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(Request.READ_TIMEOUT, TimeUnit.MILLISECONDS);
    }
}
