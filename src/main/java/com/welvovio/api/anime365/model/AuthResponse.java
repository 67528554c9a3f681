package com.welvovio.api.anime365.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of Anime365's sign-in: the access token, "" when the sign-in failed.
 */
public final class AuthResponse {

    private Data data;

    public final Data getData() {
        return data == null ? new Data() : data;
    }

    public static final class Data {
        @SerializedName("access_token")
        private String accessToken;

        public final String getAccessToken() {
            return accessToken == null ? "" : accessToken;
        }
    }
}
