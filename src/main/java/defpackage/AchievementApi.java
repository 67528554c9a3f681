package defpackage;

import com.welvovio.api.shikimori.ShikimoriApi;
import com.welvovio.api.shikimori.model.anime.data.Achievement;
import com.welvovio.api.shikimori.model.anime.data.LinkedContent;
import com.welvovio.api.shikimori.model.anime.data.UserLibraryRate;
import com.welvovio.api.shikimori.model.anime.data.UserRate;
import com.welvovio.api.shikimori.model.anime.role.Character;
import com.welvovio.api.shikimori.model.data.Style;
import com.welvovio.api.shikimori.model.user.Favourites;
import com.welvovio.api.shikimori.model.user.Friend;
import com.welvovio.api.shikimori.model.user.Info;
import com.welvovio.api.shikimori.utils.TargetType;
import com.welvovio.nigmax.core.items.ContentType;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Shikimori calls of the profile, library and achievements screens as RxJava Singles, on the same ShikimoriApi
 * object as ShikimoriLibApi. Each Single makes its call when subscribed, on the scheduler it is subscribed on, and
 * ends in onError when the call fails.
 */
public final class AchievementApi {

    private static final ShikimoriApi api = ShikimoriApi.INSTANCE;

    private AchievementApi() {
    }

    public static boolean isAuthorized() {
        return ShikimoriApi.isAuthorized();
    }

    public static Single<Info> getUserInfo(int userId) {
        return Single.fromCallable(() -> api.getUserInfo(userId));
    }

    public static Single<ArrayList<Friend>> getUserFriends(int userId) {
        return Single.fromCallable(() -> api.getUserFriends(userId));
    }

    public static Single<Favourites> getUserFavourites(int userId) {
        return Single.fromCallable(() -> api.getUserFavourites(userId));
    }

    public static Single<Style> getStyle(int styleId) {
        return Single.fromCallable(() -> api.getStyle(styleId));
    }

    /** One page (from 1) of the user's anime list of that status. */
    public static Single<ArrayList<UserLibraryRate>> getAnimeUserRates(int userId, LibraryStatus status, int page, int limit) {
        return Single.fromCallable(() -> api.getAnimeUserRates(userId, status, page, limit));
    }

    public static Single<ArrayList<UserLibraryRate>> getMangaUserRates(int userId, LibraryStatus status, int page, int limit) {
        return Single.fromCallable(() -> api.getMangaUserRates(userId, status, page, limit));
    }

    /**
     * Moves the rate into the list of that status and gives the rate as the server now holds it. The library screen
     * passes true as the last argument for both kinds of list; the rate's id alone names the rate, so it is not sent.
     */
    public static Single<UserRate> updateUserRateStatus(int userRateId, LibraryStatus status, boolean anime) {
        return Single.fromCallable(() -> api.updateUserRateStatus(userRateId, status));
    }

    /** The user's achievements by neko id. */
    public static Single<HashMap<String, Achievement>> getAchievements(int userId) {
        return Single.fromCallable(() -> api.getUserAchievements(userId));
    }

    /** The anime or the manga of that id, with the signed-in user's rate. */
    public static Single<LinkedContent> getContentInfo(int id, ContentType type) {
        return Single.fromCallable(() -> type == ContentType.ANIME ? api.getAnimeInfo(id) : api.getMangaInfo(id));
    }

    /** Sends the rate of the anime or manga targetId: with create it goes into the list, else it changes it. */
    public static Single<UserRate> saveUserRate(UserRate rate, int targetId, boolean anime, boolean create) {
        return Single.fromCallable(() -> api.saveUserRate(rate, targetId, anime ? TargetType.Anime : TargetType.Manga, create));
    }

    public static Completable deleteUserRate(int userRateId) {
        return Completable.fromAction(() -> api.deleteUserRate(userRateId));
    }

    public static Single<Character> getCharacterInfo(int characterId) {
        return Single.fromCallable(() -> api.getCharacterInfo(characterId));
    }

    public static Single<Character> getPersonInfo(int personId) {
        return Single.fromCallable(() -> api.getPersonInfo(personId));
    }
}
