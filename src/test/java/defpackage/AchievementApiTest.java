/*
 * Runs AchievementApi's library calls against the servers that Servers.start brings up, under
 * Robolectric so the app's preferences exist. Before each test the Shikimori mirror setting is
 * pointed at those servers, and after each the session is ended so the next test starts signed
 * out. Each call's result is read synchronously with blockingGet.
 */
package defpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.welvovio.api.shikimori.ShikimoriApi;
import com.welvovio.api.shikimori.model.anime.data.UserLibraryRate;
import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.network.ShikimoriLibApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Servers;

/** AchievementApi's library calls against the stand-in Shikimori, as the library screen makes them. */
@RunWith(RobolectricTestRunner.class)
public class AchievementApiTest {

    @Before
    public void pointTheAppAtTheStandIns() throws Exception {
        Map<String, String> settings = Servers.start();
        // commit, not apply, so the mirror is stored before the test's first request.
        AniLabXApplication.prefs.edit().putString(ShikimoriApi.MIRROR_SETTING, settings.get(ShikimoriApi.MIRROR_SETTING)).commit();
    }

    @After
    public void signOut() {
        // A signed-in start would show the profile to the next test
        ShikimoriLibApi.unauth();
    }

    @Test
    public void givesAUsersRatesByStatusAndPage() {
        // Pages count from 1: with 2 per page, user 1's three planned rates give two on page 1 and
        // the last one on page 2.
        assertEquals(List.of("Paper Lantern", "Starlit Garden"), names(AchievementApi.getAnimeUserRates(1, LibraryStatus.PLANNED, 1, 2).blockingGet()));
        assertEquals(List.of("Cowboy Journey: The Movie"), names(AchievementApi.getAnimeUserRates(1, LibraryStatus.PLANNED, 2, 2).blockingGet()));
        assertEquals(List.of(), names(AchievementApi.getAnimeUserRates(1, LibraryStatus.DROPPED, 1, 2).blockingGet()));

        UserLibraryRate manga = AchievementApi.getMangaUserRates(1, LibraryStatus.WATCHING, 1, 10).blockingGet().get(0);
        assertEquals("Iron Lotus", manga.getManga().getName());
        assertEquals(10, manga.getChapters());
        assertEquals(1, manga.getUser().getId());
    }

    @Test
    public void movesARateToAnotherListOnceSignedIn() {
        // Signed out, the update fails and blockingGet rethrows it.
        assertThrows(RuntimeException.class, () -> AchievementApi.updateUserRateStatus(3, LibraryStatus.DROPPED, true).blockingGet());

        ShikimoriApi.INSTANCE.authorize("sample_user", "<password>");
        assertEquals(LibraryStatus.DROPPED, AchievementApi.updateUserRateStatus(3, LibraryStatus.DROPPED, true).blockingGet().getStatus());
        // Rate 3 was Paper Lantern, and the planned list closes up behind it.
        assertEquals(List.of("Paper Lantern"), names(AchievementApi.getAnimeUserRates(1, LibraryStatus.DROPPED, 1, 10).blockingGet()));
        assertEquals(List.of("Starlit Garden", "Cowboy Journey: The Movie"),
                names(AchievementApi.getAnimeUserRates(1, LibraryStatus.PLANNED, 1, 10).blockingGet()));
    }

    /**
     * Maps each rate to its anime's name, keeping list order.
     */
    static List<String> names(ArrayList<UserLibraryRate> rates) {
        return rates.stream().map(rate -> rate.getAnime().getName()).collect(Collectors.toList());
    }
}
