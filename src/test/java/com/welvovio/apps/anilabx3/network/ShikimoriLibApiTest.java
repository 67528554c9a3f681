/*
 * Exercises ShikimoriLibApi's sign-in, token persistence, title matching, user rates, achievements
 * and episode calendar against local servers, whose addresses are written into the app's prefs
 * before each test. signInOnThePage posts the login form as a browser would and returns the code
 * from the redirect. waitFor polls for background results and idles the main looper between polls.
 * Each test ends with unauth, so no signed-in state carries over to the next one.
 */
package com.welvovio.apps.anilabx3.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.welvovio.api.shikimori.ShikimoriApi;
import com.welvovio.api.shikimori.model.anime.data.Achievement;
import com.welvovio.api.shikimori.model.anime.data.UserRate;
import com.welvovio.api.shikimori.utils.StatusType;
import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.activities.MainActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Servers;

/** ShikimoriLibApi's jobs against the stand-in Shikimori, in the app started by Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class ShikimoriLibApiTest {

    SharedPreferences prefs;
    Activity activity;

    @Before
    public void pointTheAppAtTheStandIns() throws Exception {
        // The login screen stores its first mirror when it is created: the stand-ins are set after it
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the pending main-thread tasks, so the activity's start-up writes are done before
        // the prefs are overwritten.
        shadowOf(Looper.getMainLooper()).idle();
        prefs = AniLabXApplication.prefs;
        SharedPreferences.Editor editor = prefs.edit();
        // Servers.start gives pref keys mapped to addresses, and each pair is stored as a string.
        Servers.start().forEach(editor::putString);
        // commit writes synchronously, so the addresses are stored before any request reads them.
        editor.commit();
    }

    @After
    public void signOut() {
        // A signed-in start would show the profile to the next test
        ShikimoriLibApi.unauth();
    }

    @Test
    public void savesTheTokenOfACodeAndRestoresItAtTheNextStart() throws Exception {
        boolean[] done = {false};
        // The callback runs only on success, and waitFor polls for the flag it sets.
        ShikimoriLibApi.requestAccessToken(activity, signInOnThePage("sample_user", "<password>"), () -> done[0] = true);
        waitFor(() -> done[0]);

        assertEquals("Signed in", ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs.getInt("shikimori_user_id", 0));
        assertEquals("sample_user", prefs.getString("shikimori_login_pref", ""));
        String token = prefs.getString("shiki_oauth_access_token", "");
        assertFalse(token.isEmpty());
        // The saved lifetime is in seconds: 86400 is one day.
        assertEquals(86400, prefs.getLong("shiki_oauth_token_expires_in", 0));

        // A new start has no token in memory: the saved one signs the user in
        ShikimoriLibApi.setAccessToken("");
        assertFalse(ShikimoriLibApi.isAuthorized());
        // onCreate reloads the saved token into ShikimoriApi.INSTANCE, which is what isAuthorized
        // then reports.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(ShikimoriLibApi.isAuthorized());
        assertEquals(token, ShikimoriApi.INSTANCE.getOAuthToken().getAccessToken());
        assertEquals("sample_user", ShikimoriLibApi.getUserInfo().getNickname());
        assertFalse(ShikimoriLibApi.isTokenExpired());

        // After signing out, the next start stays signed out
        ShikimoriLibApi.unauth();
        // unauth removed the saved token, so this start has nothing to restore.
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(ShikimoriLibApi.isAuthorized());
    }

    @Test
    public void aCodeTakesOneTokenOnly() throws Exception {
        String code = signInOnThePage("night_owl", "moonlight");
        // The code is redeemed once directly, and unauth then drops that session locally.
        assertTrue(ShikimoriApi.INSTANCE.requestAccessToken(code) instanceof com.welvovio.api.shikimori.model.OAuthToken);
        ShikimoriLibApi.unauth();

        boolean[] done = {false};
        ShikimoriLibApi.requestAccessToken(activity, code, () -> done[0] = true);
        // The callback never runs on failure, so the wait is on the error toast instead.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Something went wrong. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertFalse(done[0]);
        assertFalse(prefs.contains("shiki_oauth_access_token"));
        assertFalse(ShikimoriLibApi.isAuthorized());
    }

    @Test
    public void findAnimeTakesTheMostAlikeTitleWhenItIsAtLeast70PercentAlike() {
        // The search answers the movie first; the series itself is the closer match
        assertEquals(26, ShikimoriLibApi.findAnime("cowboy journey").getEpisodes());
        // "moon ti" is 70 % like "Moon Tides", "paper lan" 69 % like "Paper Lantern"
        assertEquals(2, ShikimoriLibApi.findAnime("moon ti").getId());
        // 69 percent is under the 70 percent cut-off, so no title is chosen.
        assertNull(ShikimoriLibApi.findAnime("paper lan"));
        // A search with no close title also gives null.
        assertNull(ShikimoriLibApi.findAnime("nothing of the kind"));
    }

    @Test
    public void createsUpdatesAndDeletesARate() throws Exception {
        // Signs in directly on the API instance, and the rate calls below act as that user.
        ShikimoriApi.INSTANCE.authorize("night_owl", "moonlight");
        UserRate created = ShikimoriLibApi.createAnimeUserRate(2, 2, 3, 0, StatusType.Watching, "on a friend's tip");
        // getAnimeInfo reads the rate back from the server rather than from the returned object.
        assertEquals("watching", ShikimoriLibApi.getAnimeInfo(2).getUserRate().getStatus().name().toLowerCase());
        assertEquals(3, ShikimoriLibApi.getAnimeInfo(2).getUserRate().getEpisodes());
        assertEquals("on a friend's tip", created.getText());

        UserRate updated = ShikimoriLibApi.updateAnimeUserRate(created.getId(), 2, 2, 5, 0, 8, StatusType.OnHold, "later");
        // An update keeps the rate's id.
        assertEquals(created.getId(), updated.getId());
        assertEquals("ON_HOLD", ShikimoriLibApi.getAnimeInfo(2).getUserRate().getStatus().name());
        assertEquals(8, ShikimoriLibApi.getAnimeInfo(2).getUserRate().getScore());

        ShikimoriLibApi.deleteAnimeUserRate(created.getId());
        // After the delete, the anime info carries an empty rate with id 0 rather than null.
        assertEquals(0, ShikimoriLibApi.getAnimeInfo(2).getUserRate().getId());
        // Another user's rate is refused
        assertThrows(IOException.class, () -> ShikimoriLibApi.deleteAnimeUserRate(1));
    }

    @Test
    public void givesTheUsersAchievementsByNekoId() {
        // Achievements are keyed by neko id; user 1 has four.
        HashMap<String, Achievement> achievements = ShikimoriLibApi.getUserAchievements(1);
        assertEquals(4, achievements.size());
        Achievement list = achievements.get("animelist");
        assertEquals("common", list.getCategory());
        assertEquals(1, list.getCurrentLevel());
        assertEquals(40, list.getProgress());
        assertEquals("Beginner", list.getLevels().get(0).getTitleRu());
        assertEquals("franchise", achievements.get("cowboy_journey").getCategory());
    }

    @Test
    public void listsTheNextEpisodesOfOneAnime() throws Exception {
        // The expected text is built the same way the output is formatted, in the JVM's default
        // zone and locale: the instant is parsed with its +03:00 offset and printed as day, month,
        // hour and minute, so the check holds in any zone.
        String when = new SimpleDateFormat("dd MMM HH:mm")
                .format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").parse("2031-01-05T18:00:00.000+03:00"));
        assertEquals(List.of("Episode 7 - " + when), ShikimoriLibApi.getEpisodesCalendar(2));
        // An anime with no upcoming episodes gives an empty list, not null.
        assertTrue(ShikimoriLibApi.getEpisodesCalendar(1).isEmpty());
    }

    /** Signs in on the stand-in's page as a browser would and gives the code of the page it is sent back to. */
    public static String signInOnThePage(String nickname, String password) throws IOException {
        // Redirects are not followed, so the 302 and its Location header can be read.
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
        HttpUrl link = HttpUrl.get(ShikimoriLibApi.getOAuthLink());
        // Opening the OAuth link must show a login form.
        assertTrue(browser.newCall(new Request.Builder().url(link).build()).execute().body().string().contains("<form"));
        // Posts to /oauth/authorize on the same host, reusing the client_id and redirect_uri from
        // the link's query.
        Response back = browser.newCall(new Request.Builder().url(link.resolve("/oauth/authorize")).post(new FormBody.Builder()
                .add("client_id", link.queryParameter("client_id")).add("redirect_uri", link.queryParameter("redirect_uri"))
                .add("nickname", nickname).add("password", password).build()).build()).execute();
        assertEquals(302, back.code());
        Uri redirect = Uri.parse(back.header("Location"));
        // With its query removed, the redirect must equal REDIRECT_URI, which shows the code is
        // sent back to the app's own address.
        assertEquals(ShikimoriApi.REDIRECT_URI, redirect.buildUpon().clearQuery().build().toString());
        assertNotEquals(null, redirect.getQueryParameter("code"));
        return redirect.getQueryParameter("code");
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 400 times at 25 ms each, about 10 seconds, and returns quietly on timeout;
        // callers assert the outcome afterwards.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Idling the main looper runs posted work such as toasts and completion callbacks.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
