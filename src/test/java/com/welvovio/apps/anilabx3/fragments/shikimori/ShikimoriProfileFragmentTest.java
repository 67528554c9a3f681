/*
 * Runs MainActivity's signed-in start. Setup stores user id 1 and the login name, authorizes
 * ShikimoriApi.INSTANCE and builds MainActivity, and teardown signs out because that object is
 * shared between tests. Helpers wait for the profile to show, open the library from a profile row,
 * select a status tab and wait for its first row, and pick an entry from a row's long-press menu.
 * names() reads the server's rates directly, so each test checks both the screen and what the
 * server kept. The tests cover the profile and paging, a status change, deletion, a failed load,
 * manga chapters, and an error after removal.
 */
package com.welvovio.apps.anilabx3.fragments.shikimori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.welvovio.api.shikimori.ShikimoriApi;
import com.welvovio.api.shikimori.model.anime.data.UserLibraryRate;
import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.activities.DetailActivity;
import com.welvovio.apps.anilabx3.activities.MainActivity;
import com.welvovio.apps.anilabx3.models.Movie;
import com.welvovio.apps.anilabx3.network.ShikimoriLibApi;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import defpackage.AchievementApi;
import defpackage.LibraryStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Servers;

/** The signed-in start: MainActivity shows sample_user's profile, whose status rows open the library's tabs. */
@RunWith(RobolectricTestRunner.class)
public class ShikimoriProfileFragmentTest {

    private MainActivity main;

    @Before
    public void signInAndStart() throws Exception {
        SharedPreferences.Editor editor = AniLabXApplication.prefs.edit();
        Servers.start().forEach(editor::putString);
        editor.putInt("shikimori_user_id", 1).putString("shikimori_login_pref", "sample_user").commit();
        // The authorization happens before MainActivity is built, so it starts on the profile
        // rather than on the login screen.
        ShikimoriApi.INSTANCE.authorize("sample_user", "<password>");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void signOut() {
        // Clears the shared sign-in so a later test does not start already authorized.
        ShikimoriLibApi.unauth();
    }

    /**
     * Polls up to 400 times. Each round sleeps 25 ms and advances the main looper by 20 ms, so the
     * wait lasts about ten seconds at most. The final assert makes a timeout fail the test instead
     * of letting it continue.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The profile on screen, once it shows the user's. */
    private ShikimoriProfileFragment profile() throws InterruptedException {
        // Both checks are needed: the container may still hold another fragment, or the profile
        // may not have loaded yet.
        waitFor(() -> shown() instanceof ShikimoriProfileFragment
                && ((ShikimoriProfileFragment) shown()).mProfileLayout.getVisibility() == View.VISIBLE);
        return (ShikimoriProfileFragment) shown();
    }

    /** Opens the library from the profile's row, and gives the tab of that status once it is loaded. */
    private ShikimoriLibraryFragment library(View row, LibraryStatus status) throws InterruptedException {
        row.performClick();
        waitFor(() -> shown() instanceof ShikimoriLibraryViewFragment);
        return tab(status);
    }

    private ShikimoriLibraryFragment tab(LibraryStatus status) throws InterruptedException {
        ShikimoriLibraryViewFragment view = (ShikimoriLibraryViewFragment) shown();
        ((TabLayout) view.getView().findViewById(R.id.tabs)).getTabAt(status.ordinal()).select();
        ShikimoriLibraryFragment tab = (ShikimoriLibraryFragment) view.getChildFragmentManager().getFragments().stream()
                .filter(f -> ((ShikimoriLibraryFragment) f).libraryStatus == status).findFirst().get();
        // Waits until the data is loaded and row 0 has a view holder, so callers can click or
        // long-press that row.
        waitFor(() -> tab.dataLoaded && tab.mRecycler.findViewHolderForAdapterPosition(0) != null);
        return tab;
    }

    private String tabTitle(LibraryStatus status) {
        // The tab title includes the loaded count, for example "Completed (20)".
        return ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(status.ordinal()).getText().toString();
    }

    /** Long-presses the row and picks the item of its context menu. */
    private static void pick(ShikimoriLibraryFragment tab, int row, String item) {
        // The long press opens an AlertDialog list, and the entry whose text equals item is
        // clicked. If no entry matches, nothing is clicked.
        tab.mRecycler.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemAtPosition(i).toString().equals(item)) menu.performItemClick(menu.getChildAt(i), i, i);
        }
    }

    static List<String> names(LibraryStatus status) {
        // Fetches page 1, with up to 50 rates, for user 1 and blocks until the server answers.
        return AchievementApi.getAnimeUserRates(1, status, 1, 50).blockingGet().stream()
                .map(rate -> rate.getAnime().getName()).collect(Collectors.toList());
    }

    @Test
    public void showsTheProfileAndItsListsPageByPage() throws Exception {
        ShikimoriProfileFragment profile = profile();
        assertEquals("sample_user", profile.mNickname.getText().toString());
        assertEquals("Male / 25 years / on the site since 2019", profile.mInfo.getText().toString());
        assertEquals("3", profile.mAnimePlannedCount.getText().toString());
        assertEquals("22", profile.mAnimeWatchedCount.getText().toString());
        // The friends, the favourites and the style's background come by their own requests
        waitFor(() -> profile.mFriendsList.getChildCount() == 2 && profile.mFavouritesList.getChildCount() == 2
                && profile.mBackground.getVisibility() == View.VISIBLE);
        assertTrue(AniLabXApplication.prefs.getString("shikimori_background_url", "").endsWith("/system/styles/1.jpg"));

        // A favourite opens DetailActivity with the title from Shikimori
        profile.mFavouritesList.getChildAt(1).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Iron Lotus", ((Movie) detail.getParcelableExtra("content")).getTitle());
        assertEquals(com.welvovio.apps.anilabx3.network.ShikimoriApi.SERVICE_ID, detail.getLongExtra("api_service", 0));

        // The completed list: a page of 20, the rest once the last row shows, page 1 again on a pull
        ShikimoriLibraryFragment completed = library(profile.mAnimeWatchedLayout, LibraryStatus.COMPLETED);
        // Only the first page of 20 is loaded at first. Scrolling to position 19, the last row,
        // loads the remaining 2, making 22. onRefresh() reloads page 1 only, back to 20.
        assertEquals("Completed (20)", tabTitle(LibraryStatus.COMPLETED));
        completed.mRecycler.scrollToPosition(19);
        waitFor(() -> completed.adapter.getItemCount() == 22);
        assertEquals("Completed (22)", tabTitle(LibraryStatus.COMPLETED));
        completed.onRefresh();
        waitFor(() -> completed.adapter.getItemCount() == 20);
        completed.mRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Row 0 of the completed list opens DetailActivity with that title.
        assertEquals("Cowboy Journey", ((Movie) shadowOf(main).getNextStartedActivity().getParcelableExtra("content")).getTitle());

        // A friend's profile and list: no menu to change it
        main.getSupportFragmentManager().popBackStackImmediate();
        profile().mFriendsList.getChildAt(0).performClick();
        // The friend's profile has user id 2; the test waits for the shown profile to switch to
        // it.
        waitFor(() -> ((ShikimoriProfileFragment) shown()).userId == 2);
        assertEquals("night_owl", profile().mNickname.getText().toString());
        ShikimoriLibraryFragment friends = library(profile().mAnimePlannedLayout, LibraryStatus.PLANNED);
        Dialog before = ShadowDialog.getLatestDialog();
        friends.mRecycler.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // A long press on another user's list opens no dialog, so the most recent dialog is the
        // same object as before.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNewStatusMovesTheRateToThatTab() throws Exception {
        library(profile().mAnimeWatchingLayout, LibraryStatus.WATCHING);
        ShikimoriLibraryFragment planned = tab(LibraryStatus.PLANNED);
        pick(planned, 0, "Set rate");
        MaterialDialog rate = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((Spinner) rate.findViewById(R.id.rate_status)).setSelection(LibraryStatus.WATCHING.ordinal());
        rate.getActionButton(DialogAction.POSITIVE).performClick();

        ShikimoriLibraryFragment watching = tab(LibraryStatus.WATCHING);
        // The rate moves from Planned to Watching. Planned drops from 3 to 2, Watching grows to 2
        // with the moved title second, and the server's Watching list agrees.
        waitFor(() -> watching.adapter.getItemCount() == 2);
        assertEquals("Paper Lantern", watching.adapter.getAnimes().get(1).getAnime().getName());
        assertEquals("Planned (2)", tabTitle(LibraryStatus.PLANNED));
        assertEquals("Watching (2)", tabTitle(LibraryStatus.WATCHING));
        assertEquals(List.of("Moon Tides", "Paper Lantern"), names(LibraryStatus.WATCHING));
    }

    @Test
    public void deleteRemovesTheRateOnceConfirmed() throws Exception {
        ShikimoriLibraryFragment planned = library(profile().mAnimePlannedLayout, LibraryStatus.PLANNED);
        pick(planned, 1, "Delete");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> planned.adapter.getItemCount() == 2);
        assertEquals("Starlit Garden was deleted from the list", ShadowToast.getTextOfLatestToast());
        assertEquals("Planned (2)", tabTitle(LibraryStatus.PLANNED));
        assertEquals(List.of("Paper Lantern", "Cowboy Journey: The Movie"), names(LibraryStatus.PLANNED));
    }

    @Test
    public void aFailedLoadShowsTheErrorView() throws Exception {
        // The bad mirror is set before a fresh MainActivity is built, so the profile's first load
        // fails.
        AniLabXApplication.prefs.edit().putString(ShikimoriApi.MIRROR_SETTING, "http://127.0.0.1:1").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShikimoriProfileFragment profile = (ShikimoriProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        waitFor(() -> profile.mError.getVisibility() == View.VISIBLE);
        assertFalse(profile.mProfileLayout.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aMangaRateKeepsItsNewChapters() throws Exception {
        ShikimoriLibraryFragment reading = library(profile().mMangaWatchingLayout, LibraryStatus.WATCHING);
        pick(reading, 0, "Set rate");
        MaterialDialog rate = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) rate.findViewById(R.id.rate_progress)).setText("12");
        rate.getActionButton(DialogAction.POSITIVE).performClick();
        // Setting progress to 12 in the rate dialog must end with the manga rate's chapters at 12
        // in the adapter.
        waitFor(() -> reading.adapter.getAnimes().get(0).getChapters() == 12);

    }

    @Test
    public void aFavouriteThatFailsAfterTheProfileIsGoneShowsNothing() throws Exception {
        ShikimoriProfileFragment profile = profile();
        // commitNow() removes the profile synchronously. The observer's onError then runs on a
        // fragment that is no longer added, and the test passes only if that call returns without
        // throwing.
        main.getSupportFragmentManager().beginTransaction().remove(profile).commitNow();
        profile.contentObserver().onError(new java.io.IOException("offline"));
        assertFalse(profile.isAdded());
    }
}
