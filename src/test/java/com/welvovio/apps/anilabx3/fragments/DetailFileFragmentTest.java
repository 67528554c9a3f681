/*
 * Exercises the files tab of DetailActivity against a SiteServer, with parser templates copied
 * into the parser directories and loaded by ParserManager. Each test installs templates, fetches a
 * Movie through NigmaXApi.getDetails, opens it on the files tab and walks the list down from
 * seasons to translations to episodes, long-pressing rows for the mark, download, copy and share
 * menus. The helpers share the activity and list fields: open sets them, rows lays the list out to
 * read its titles, tap clicks by adapter position and pick selects a menu item. Each waits through
 * settle, which runs the main looper and sleeps so background loads can finish.
 */
package com.welvovio.apps.anilabx3.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.welvovio.api.shikimori.model.anime.Anime;
import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.activities.DetailActivity;
import com.welvovio.apps.anilabx3.activities.RepositoryActivity;
import com.welvovio.apps.anilabx3.activities.web.WebViewActivity;
import com.welvovio.apps.anilabx3.adapters.FileAdapter;
import com.welvovio.apps.anilabx3.helpers.StorageHelper;
import com.welvovio.apps.anilabx3.models.Movie;
import com.welvovio.apps.anilabx3.models.Season;
import com.welvovio.apps.anilabx3.models.Translation;
import com.welvovio.apps.anilabx3.network.NigmaXApi;
import com.welvovio.apps.anilabx3.parsers.ParserManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import server.SiteServer;
import server.VlcServer;

/** The files tab in DetailActivity, on titles of the stand-in site read through its installed templates. */
@RunWith(RobolectricTestRunner.class)
public class DetailFileFragmentTest {

    private SiteServer site;
    /**
     * Kept so the activity can be recreated, as a rotation would.
     */
    private ActivityController<DetailActivity> controller;
    private DetailActivity activity;
    /**
     * The files RecyclerView of the current activity, looked up again whenever a screen is opened
     * or recreated.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, stopped in tearDown.
        site = SiteServer.start();
    }

    @After
    public void tearDown() {
        site.stop();
    }

    @Test
    public void browsesSeasonsTranslationsAndEpisodesAndPlaysWithTheChosenPlayer() throws Exception {
        install("anime.json", "video.json");
        open(details(9002, 1));
        // The list starts at seasons; each tap on row 0 goes one level deeper.
        assertEquals(Arrays.asList("Season 1", "Season 2"), rows());
        tap(0, false);
        assertEquals(Arrays.asList("Dub", "Sub"), rows());
        tap(0, false);
        assertEquals(Arrays.asList("Episode 1", "Episode 2", "Episode 3"), rows());
        // Back first climbs one level inside the tab, so the activity must not finish.
        activity.onBackPressed();
        assertEquals(Arrays.asList("Dub", "Sub"), rows());
        assertFalse(activity.isFinishing());

        // Recreated (a rotation), the pager shows its restored tab, whose list back still goes up
        activity = controller.recreate().get();
        // The recreated activity has new views, so the list field is refreshed.
        list = activity.findViewById(R.id.fragment_files_recycler);
        settle(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 0);
        tap(0, false);
        activity.onBackPressed();
        assertEquals(Arrays.asList("Season 1", "Season 2"), rows());
        assertFalse(activity.isFinishing());
        // From seasons, two taps reach Season 1's Dub episodes again.
        tap(0, false);
        tap(0, false);

        // "ask": the phone's players, with the chosen quality's link and the host's headers
        tap(0, false);
        pick("720p");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent play = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(site.base + "/files/video-1-1-1-1-720.mp4", play.getDataString());
        assertArrayEquals(new String[]{"Referer", site.base + "/"}, play.getStringArrayExtra("headers"));

        // VLC Remote: the link goes to VLC's HTTP interface at the settings' address
        VlcServer vlc = VlcServer.start();
        AniLabXApplication.prefs.edit().putString("video_player", "vlcremote").putString("vlc_remote_ip", "127.0.0.1")
                .putString("vlc_remote_port", String.valueOf(vlc.port)).putString("vlc_remote_password", "vlc-remote").commit();
        // Row 1 is Episode 2, sent this time with 360p.
        tap(1, false);
        pick("360p");
        settle(() -> "Sent to VLC".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(site.base + "/files/video-1-1-1-2-360.mp4"), vlc.played);
    }

    @Test
    public void marksSurviveARestartAndToggle() throws Exception {
        install("anime.json", "video.json", "variants.json");
        open(details(9002, 1));
        tap(0, false);
        tap(0, false);
        // A long press on Episode 2 opens the episode menu.
        tap(1, true);
        pick("Mark watched");
        // Marking Episode 3 up to here also covers Episode 1, so all three are watched.
        tap(2, true);
        pick("Mark watched up to here");

        // A new start: the app's start-up opens the database again
        activity.finish();
        // onCreate and loadParsers run again, so the marks found below must have been saved, not
        // just kept in memory.
        RuntimeEnvironment.getApplication().onCreate();
        ParserManager.loadParsers();
        open(details(9002, 1));
        tap(0, false);
        tap(0, false);
        // sort_unwatched toggles a filter; with all three episodes watched, no rows remain.
        activity.findViewById(R.id.sort_unwatched).performClick();
        assertEquals(new ArrayList<>(), rows());
        activity.findViewById(R.id.sort_unwatched).performClick();
        tap(1, true);
        pick("Mark unwatched");
        activity.findViewById(R.id.sort_unwatched).performClick();
        // After Episode 2 is unmarked, the filter shows it alone.
        assertEquals(Arrays.asList("Episode 2"), rows());
        shadowOf(activity).clickMenuItem(R.id.action_remove_watched);
        // Removing watched clears every mark, so the filter, still on, shows all three.
        assertEquals(Arrays.asList("Episode 1", "Episode 2", "Episode 3"), rows());
        activity.findViewById(R.id.sort_unwatched).performClick();

        // A parser whose seasons are episodes: the season's mark toggles
        open(details(9003, 1));
        // For 9003 the first row is a season with the episode menu; watched then unwatched must
        // leave it offering watched again.
        tap(0, true);
        pick("Mark season watched");
        tap(0, true);
        pick("Mark season unwatched");
        tap(0, true);
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getItems().toString().contains("Mark season watched"));

        // With Shikimori sync, the user's rate marks the first episodes
        AniLabXApplication.prefs.edit().putBoolean("shikimori_automark_watched", true).commit();
        Movie garden = details(9002, 3);
        // A user rate of 2 episodes marks Episodes 1 and 2, so the unwatched filter shows 3 to 5.
        garden.setShikimoriAnime(new Gson().fromJson("{\"id\": 7, \"user_rate\": {\"episodes\": 2}}", Anime.class));
        open(garden);
        activity.findViewById(R.id.sort_unwatched).performClick();
        assertEquals(Arrays.asList("Episode 3", "Episode 4", "Episode 5"), rows());
    }

    @Test
    public void downloadsStopAtTheDailyQuotaAndTheLockedGateKeepsCopyAndShare() throws Exception {
        install("anime.json", "video.json");
        // The stored value is today's day of the year and a count of 9; the test expects one more
        // download to pass and the next to meet the quota.
        AniLabXApplication.prefs.edit().putString("downloads", Calendar.getInstance().get(Calendar.DAY_OF_YEAR) + ",9").commit();
        open(details(9002, 1));
        tap(0, false);
        tap(0, false);
        tap(0, true);
        pick("Download");
        pick("720p");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // The shadow download manager only records enqueued requests.
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(site.base + "/files/video-1-1-1-1-720.mp4", request.getUri().toString());
        // The request is limited to Wi-Fi.
        assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());

        tap(1, true);
        pick("Download");
        MaterialDialog quota = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sorry", quota.getTitleView().getText().toString());
        // A refused download adds no request; the neutral button opens the donate page.
        assertEquals(1, downloads.getRequestCount());
        quota.getActionButton(DialogAction.NEUTRAL).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/donate"));

        tap(0, true);
        pick("Copy link");
        // Copy link is locked and answers with the donate toast.
        assertEquals(activity.getString(R.string.toast_donate_function), ShadowToast.getTextOfLatestToast());
        tap(0, true);
        pick("Share");
        pick("720p");
        // Share also goes through a chooser; its inner intent carries the text.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The plain text, with the host's default link
        assertEquals("Star Relay, Episode 1: " + site.base + "/files/video-1-1-1-1-360.mp4", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutAParserTheTabSaysSoAndTheDialogOffersTheRepositoryOrTheWebPlayer() throws Exception {
        // Only the anime template is installed, so episodes have no video parser.
        install("anime.json");
        Movie movie = details(9002, 1);
        open(movie);
        tap(0, false);
        tap(0, false);
        // The third tap reaches an episode, which brings up the no-parser dialog.
        tap(0, false);
        MaterialDialog noParser = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("No parser", noParser.getTitleView().getText().toString());
        noParser.getActionButton(DialogAction.POSITIVE).performClick();
        Intent repository = shadowOf(activity).getNextStartedActivity();
        assertEquals(RepositoryActivity.class.getName(), repository.getComponent().getClassName());
        assertTrue(repository.getBooleanExtra("hide_catalogs", false));
        tap(0, false);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
        // The neutral button opens the episode page in WebViewActivity with the site as Referer.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(site.base + "/video/1/1/1/1", web.getStringExtra(WebViewActivity.EXTRA_URI));
        assertEquals(site.base + "/", ((java.util.Map<?, ?>) web.getSerializableExtra(WebViewActivity.EXTRA_HEADERS)).get("Referer"));

        // A title whose service has no installed parser
        movie.setMovieService(77);
        // Service 77 has no installed parser, so the tab shows its no-parser view instead of the
        // list.
        start(movie);
        TextView noParserView = activity.findViewById(R.id.fragment_files_no_parser_view);
        settle(() -> noParserView.getVisibility() == View.VISIBLE);
        assertEquals("No parser is installed for " + site.base.substring(7), noParserView.getText().toString());
    }

    @Test
    public void anAdapterWithoutAMovieBacksUpAndGoesBackFromATranslationWithNoSeasonSelected() {
        Translation dub = new Translation();
        dub.setTranslationName("Dub");
        dub.getEpisodes().add(new ArrayList<>());
        Season season = new Season();
        season.getTranslations().add(dub);
        FileAdapter adapter = new FileAdapter();
        // A lone season kept as a folder stays unselected; in file mode setData backs the episodes up
        adapter.setIsReallySeasons(true);
        adapter.setData(new ArrayList<>(Arrays.asList(season)));
        // The backup holds one entry, for the one season.
        assertEquals(1, adapter.getSourceEpisodes().size());
        // A translation is selected while no season is; goBack must still return 0 and land at the
        // translations level.
        adapter.selectedTranslation = 0;
        assertEquals(0, adapter.goBack());
        assertTrue(adapter.isTranslations);
    }

    private void install(String... templates) throws Exception {
        for (String name : templates) {
            // video.json goes to the services parser directory, any other template to the anime
            // one.
            File dir = new File(StorageHelper.getParserDirByType(name.equals("video.json") ? "services" : "anime"));
            site.template(name, dir);
        }
        // Loads only after every file is written, so each template of the call is picked up.
        ParserManager.loadParsers();
    }

    private Movie details(long service, int anime) {
        // blockingGet waits on the calling thread, so the Movie is complete before a screen opens.
        return NigmaXApi.getDetails(ParserManager.getParserByService(service).getParserClass(), site.base + "/anime/" + anime, 0L)
                .blockingGet().getMovie();
    }

    private void start(Movie movie) {
        // The cast selects the Parcelable overload of putExtra for the "content" extra.
        controller = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("content", (Parcelable) movie)).setup();
        // The files tab is index 1 and is selected right after setup.
        activity = controller.get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
    }

    private void open(Movie movie) {
        start(movie);
        list = activity.findViewById(R.id.fragment_files_recycler);
        // The list is ready once it is visible and has at least one row.
        settle(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 0);
    }

    /** The titles of the rows the list shows now. */
    private List<String> rows() {
        // A condition that is already true still runs settle's four minimum rounds, letting
        // pending work finish.
        settle(() -> true);
        // Robolectric draws nothing by itself; measuring and laying out at 480 by 4000 px makes
        // the RecyclerView bind rows, enough for the short lists here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> titles = new ArrayList<>();
        // A hidden list yields no titles even if it still has children.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private void tap(int row, boolean longPress) {
        // Lays the list out first; without it findViewHolderForAdapterPosition finds no holder.
        rows();
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        if (longPress) item.performLongClick();
        else item.performClick();
        // Ends when the list shows again or a dialog is open, whichever the tap leads to.
        settle(() -> list.getVisibility() == View.VISIBLE || ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Chooses the item of the dialog on screen, once the work before it is done. */
    private static void pick(String item) {
        // The menu may open only after background work, so this waits until the latest dialog is a
        // MaterialDialog listing the item.
        settle(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems() != null
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems().toString().contains(item));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        List<String> items = new ArrayList<>();
        for (CharSequence text : dialog.getItems()) items.add(text.toString());
        // Calls the dialog's selection handler directly with the item's index and text, passing a
        // new empty View for the row.
        dialog.onItemSelected(dialog, new View(dialog.getContext()), items.indexOf(item), item, false);
        settle(() -> true);
    }

    /** Lets the main thread and the background work run until done holds (at most 10 s). */
    private static void settle(BooleanSupplier done) {
        // At least 4 and at most 400 rounds; each advances the main looper's clock by 20 ms and
        // sleeps 25 ms, so 400 rounds sleep 10 s, and it returns without error if done never
        // holds.
        for (int i = 0; i < 400 && (i < 4 || !done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // tap, pick and the other callers declare no checked exceptions, so an interrupt
                // is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
    }
}
