package defpackage;

import com.google.gson.Gson;
import com.welvovio.api.anime365.model.AuthResponse;
import com.welvovio.api.anime365.model.WatchEpisode;
import com.welvovio.apps.anilabx3.network.AniLabXApi;

import io.reactivex.Single;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Anime365's API calls for the account: the sign-in that gives the access token, and an episode asked for with a
 * token. Each answer is read whatever its status: an error comes as the answer's error.
 */
public final class Anime365AuthApi {

    private static final OkHttpClient client = AniLabXApi.getOkhttpBuilderInstance().build();

    private Anime365AuthApi() {
    }

    public static Single<AuthResponse> login(String login, String password) {
        return call(new Request.Builder().url(api("/login"))
                .post(new FormBody.Builder().add("login", login).add("password", password).build()).build(), AuthResponse.class);
    }

    public static Single<WatchEpisode> getWatchEpisode(int episodeId, String accessToken) {
        return call(new Request.Builder().url(api("/episodes/" + episodeId + "?access_token=" + accessToken)).build(), WatchEpisode.class);
    }

    private static String api(String path) {
        return Anime365Urls.getSiteUrl(Anime365Server.ANIME365) + "/api" + path;
    }

    private static <T> Single<T> call(Request request, Class<T> type) {
        return Single.fromCallable(() -> {
            try (Response response = client.newCall(request).execute()) {
                return new Gson().fromJson(response.body().string(), type);
            }
        });
    }
}
