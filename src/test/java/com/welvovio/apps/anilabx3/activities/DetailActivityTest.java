/*
 * Drives the details screen through Robolectric. Site titles are reached by searching with the
 * site parser and tapping a result, and Shikimori titles by calling openLink on a site title's
 * screen; each next screen is built from the intent the previous one started. setUp starts the
 * site server, points the Shikimori mirror at a local server with user id 1, puts the anime parser
 * template in place and reloads the parsers, and tearDown signs out and stops the site. The tests
 * cover what a title shows signed out and signed in, editing, deleting and adding the user's rate,
 * binding a site title by name, and what happens when Shikimori can't be reached.
 */
package com.welvovio.apps.anilabx3.activities;

import static com.welvovio.apps.anilabx3.network.ShikimoriLibApiTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welvovio.api.shikimori.ShikimoriApi;
import com.welvovio.api.shikimori.model.anime.media.Video;
import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.helpers.StorageHelper;
import com.welvovio.apps.anilabx3.models.Movie;
import com.welvovio.apps.anilabx3.models.orm.HistoryInfo;
import com.welvovio.apps.anilabx3.network.ShikimoriLibApi;
import com.welvovio.apps.anilabx3.parsers.ParserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ShikimoriServer;
import server.SiteServer;

/** The details screen's description tab, for a Shikimori title and for a site's title, on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    private SiteServer site;

    @Before
    public void setUp() throws Exception {
        site = SiteServer.start();
        // shikimori_user_id is the key getCurrentUserId reads, which gives 0 when nothing is
        // stored, so storing 1 makes user 1 the owner of the rates.
        AniLabXApplication.prefs.edit().putString(ShikimoriApi.MIRROR_SETTING, ShikimoriServer.start().base)
                .putInt("shikimori_user_id", 1).commit();
        // The template has to sit in the anime parser folder before loadParsers runs, otherwise no
        // site parser answers the searches below.
        site.template("anime.json", new File(StorageHelper.getParserDirByType("anime")));
        ParserManager.loadParsers();
    }

    @After
    public void tearDown() {
        // Signing out here stops an authorize call in one test from carrying over into the next.
        ShikimoriLibApi.unauth();
        site.stop();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int shown(View view, int id) {
        return view.findViewById(id).getVisibility();
    }

    /** The search results for the query, the site's title that they show first tapped. */
    private static SearchResultActivity searched(String query) throws Exception {
        // The query travels as SearchManager.QUERY, and setup() takes the activity through resume
        // so the search starts.
        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra(SearchManager.QUERY, query)).setup().get();
        ListView list = search.findViewById(R.id.list);
        // A count of 2 is one parser's header at position 0 plus its single title at position 1,
        // which is the row clicked.
        waitFor(() -> list.getCount() == 2);
        shadowOf(list).performItemClick(1);
        return search;
    }

    /** The site's title that the search finds first, opened from the search results. */
    private static DetailActivity fromSearch(String query) throws Exception {
        return next(searched(query));
    }

    /** The intent of the DetailActivity that the activity opens next (a search result, a Shikimori link, a related title). */
    private static Intent nextIntent(Activity from) throws Exception {
        // The next activity starts asynchronously after a click, so the test waits with peek,
        // which leaves the intent in place. getNextStartedActivity then takes it out, so each
        // intent is used once.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static DetailActivity next(Activity from) throws Exception {
        // The new screen is built from that exact intent, so it reads whatever extras the calling
        // screen put in.
        return Robolectric.buildActivity(DetailActivity.class, nextIntent(from)).setup().get();
    }

    /** Signed in, the Shikimori title Cowboy Journey opened from a site title's link. */
    private static View signedInCowboyJourney() throws Exception {
        ShikimoriApi.INSTANCE.authorize("sample_user", "<password>");
        // The Relay site title is used only as a host whose openLink starts the Shikimori title's
        // screen.
        DetailActivity host = fromSearch("Relay");
        host.openLink("https://shikimori.org/animes/1-cowboy-journey");
        return next(host).findViewById(R.id.scrollView);
    }

    @Test
    public void aShikimoriTitleShowsItsDataAndTheShikimoriCardsOnceSignedIn() throws Exception {
        DetailActivity host = fromSearch("Relay");
        host.openLink("https://shikimori.org/animes/1-cowboy-journey");
        View signedOut = next(host).findViewById(R.id.scrollView);
        assertEquals("Cowboy Journey", text(signedOut, R.id.details_movie_title));
        assertEquals("Ковбойское путешествие", text(signedOut, R.id.details_movie_additional_title));
        assertEquals("Released: 2019", text(signedOut, R.id.details_movie_year_aired));
        assertEquals("Episodes: 26", text(signedOut, R.id.details_movie_episodes_count));
        assertEquals("SCI-FI", ((TextView) ((ViewGroup) signedOut.findViewById(R.id.flexbox_tags_cloud)).getChildAt(1)).getText());
        assertEquals("Bounty hunters drift between the planets.", text(signedOut, R.id.text_description));
        // Signed out, the scores and characters cards stay hidden even though the title's own data
        // is shown.
        assertEquals(View.GONE, shown(signedOut, R.id.scores_holder_layout));
        assertEquals(View.GONE, shown(signedOut, R.id.characters_holder_layout));

        ShikimoriApi.INSTANCE.authorize("sample_user", "<password>");
        // A fresh screen is opened after authorize. Its Shikimori cards load asynchronously, which
        // is why the test waits on the characters and related counts.
        host.openLink("https://shikimori.org/animes/1-cowboy-journey");
        DetailActivity detail = next(host);
        View signedIn = detail.findViewById(R.id.scrollView);
        ViewGroup characters = signedIn.findViewById(R.id.characters_layout);
        ViewGroup related = signedIn.findViewById(R.id.related_shikimori_layout);
        // Once loading has finished, the layouts hold 7 characters and 2 related titles, and only
        // then are the scores read.
        waitFor(() -> characters.getChildCount() == 7 && related.getChildCount() == 2);
        assertEquals("8.9", text(signedIn, R.id.score_mal));
        assertEquals("9.5", text(signedIn, R.id.score_shikimori));
        // score_user, watched_user and watched_user_text come from the signed-in user's rate:
        // score 9, 26 episodes, status Completed.
        assertEquals("9", text(signedIn, R.id.score_user));
        assertEquals("26", text(signedIn, R.id.watched_user));
        assertEquals("Completed", text(signedIn, R.id.watched_user_text));
        // The list that characters_more opens below holds 9 characters, more than the 7 the card
        // shows.
        assertEquals(View.VISIBLE, shown(signedIn, R.id.characters_more));
        assertEquals(2, ((ViewGroup) signedIn.findViewById(R.id.similar_layout)).getChildCount());
        assertEquals(2, ((ViewGroup) signedIn.findViewById(R.id.gallery_layout)).getChildCount());
        assertEquals("Trailer", text(signedIn.findViewById(R.id.video_layout), R.id.video_name));

        // The videos screen: a row recycled for a video without a name drops the last title
        Video trailer = new Video();
        trailer.setName("Trailer");
        ListView videos = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("videos_list",
                new ArrayList<>(List.of(trailer, new Video())))).setup().get().findViewById(R.id.list);
        // Row 0 is built fresh and then passed in as convertView for row 1, so row 1 reuses the
        // view that showed Trailer and must clear it to "".
        View row = videos.getAdapter().getView(0, null, videos);
        assertEquals("", text(videos.getAdapter().getView(1, row, videos), R.id.video_item_title));

        // More: every character, filtered by name
        signedIn.findViewById(R.id.characters_more).performClick();
        // The click starts CharactersActivity, and its intent is taken from the detail screen's
        // started activities.
        CharactersActivity all = Robolectric.buildActivity(CharactersActivity.class, shadowOf(detail).getNextStartedActivity())
                .setup().get();
        ListView list = all.findViewById(R.id.list);
        assertEquals(9, list.getCount());
        ((EditText) all.findViewById(R.id.search)).setText("ra");
        // The list is filtered as the text changes, and 4 of the 9 names match "ra".
        assertEquals(4, list.getCount());

        // The related manga opens as a manga, not as the anime of its id
        related.getChildAt(1).findViewById(R.id.card_layout).performClick();
        DetailActivity opened = next(detail);
        assertEquals("Iron Lotus", opened.getTitle());
        assertEquals("MANGA", ((Movie) opened.getIntent().getParcelableExtra("content")).getInfo().getType());

        // A title that has no MAL score shows a dash
        host.openLink("https://shikimori.org/animes/101");
        View noScore = next(host).findViewById(R.id.scrollView);
        waitFor(() -> noScore.findViewById(R.id.scores_holder_layout).getVisibility() == View.VISIBLE);
        assertEquals("—", text(noScore, R.id.score_mal));
    }

    @Test
    public void theUsersRateIsEditedDeletedAndAddedOnShikimori() throws Exception {
        View view = signedInCowboyJourney();
        // The rate controls are used only after the scores card is visible, that is, once the
        // user's rate has loaded.
        waitFor(() -> shown(view, R.id.scores_holder_layout) == View.VISIBLE);

        view.findViewById(R.id.score_user_layout).performClick();
        MaterialDialog rate = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) rate.findViewById(R.id.rate_score)).setText("7");
        // Confirming score 7 saves it on the server, and the card changes only after the reply,
        // hence the wait.
        rate.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> text(view, R.id.score_user).equals("7"));
        // getAnimeInfo(1) reads title 1 from the server again, so this checks the stored rate and
        // not just the screen.
        assertEquals(7, ShikimoriLibApi.getAnimeInfo(1).getUserRate().getScore());

        // In the watched dialog the neutral button leads to a second dialog, and that dialog's
        // positive button confirms the delete.
        view.findViewById(R.id.watched_layout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> text(view, R.id.score_user).equals("—"));
        // After the delete the user score shows a dash, and the title's rate comes back with id 0.
        assertEquals(0, ShikimoriLibApi.getAnimeInfo(1).getUserRate().getId());

        // A title out of the list gets a new rate of the signed-in user
        view.findViewById(R.id.score_user_layout).performClick();
        MaterialDialog added = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) added.findViewById(R.id.rate_score)).setText("8");
        added.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> text(view, R.id.score_user).equals("8"));
        assertEquals(8, ShikimoriLibApi.getAnimeInfo(1).getUserRate().getScore());
    }

    @Test
    public void aSiteTitleIsBoundToShikimoriByItsNameAndKeepsTheBinding() throws Exception {
        ShikimoriApi.INSTANCE.authorize("sample_user", "<password>");
        // The Garden site title has no Shikimori id, so it is looked up by name and bound to
        // Starlit Garden (id 4), and a toast reports the binding.
        View bound = fromSearch("Garden").findViewById(R.id.scrollView);
        waitFor(() -> shown(bound, R.id.scores_holder_layout) == View.VISIBLE);
        assertEquals("Flowers on a station.", text(bound, R.id.text_description));
        assertEquals("0.0", text(bound, R.id.score_mal));
        assertEquals("Bound to Shikimori: Starlit Garden (id 4)", ShadowToast.getTextOfLatestToast());

        // After a restart the search's title carries the kept binding: no new binding, no toast
        AniLabXApplication.getDaoSession().getDatabase().close();
        // Closing the database and running onCreate again acts as a restart, so the next search
        // has to read the binding from storage.
        AniLabXApplication.getInstance().onCreate();
        // The toast count is taken before the second search, so an unchanged count afterwards
        // shows that no new toast appeared.
        int toasts = ShadowToast.shownToastCount();
        View again = fromSearch("Garden").findViewById(R.id.scrollView);
        waitFor(() -> shown(again, R.id.scores_holder_layout) == View.VISIBLE);
        assertEquals("Planned", text(again, R.id.watched_user_text));
        assertEquals(toasts, ShadowToast.shownToastCount());

        // A name that Shikimori lacks is bound to none (-1)
        fromSearch("Relay");
        // The Relay search is asynchronous, so the test waits for a toast newer than the saved
        // count.
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Shikimori has no title of this name: bind one from the menu", ShadowToast.getTextOfLatestToast());
        // The binding is kept in HistoryInfo under the title, and for Star Relay that row holds
        // -1.
        assertEquals(-1, HistoryInfo.find(HistoryInfo.class, "title = ?", "Star Relay").get(0).getShikimoriId());

        // Shikimori can't be reached: the site's data stays, and the failure is told
        AniLabXApplication.prefs.edit().putString(ShikimoriApi.MIRROR_SETTING, "http://127.0.0.1:1").commit();
        View failed = fromSearch("Quiet").findViewById(R.id.scrollView);
        waitFor(() -> "The Shikimori data could not be loaded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("A ranger and a fox.", text(failed, R.id.text_description));
        assertEquals(View.GONE, shown(failed, R.id.scores_holder_layout));
        // A failed lookup stores no history row at all, unlike the -1 row of a name Shikimori
        // lacks.
        assertEquals(0, HistoryInfo.find(HistoryInfo.class, "title = ?", "Quiet Forest").size());
    }

    @Test
    public void aSiteTitleWithoutADescriptionShowsTheBoundShikimoriOne() throws Exception {
        ShikimoriApi.INSTANCE.authorize("sample_user", "<password>");
        // The intent is taken before any screen is built, so its Movie can be changed first: an
        // empty description and Shikimori id 1.
        Intent intent = nextIntent(searched("Garden"));
        Movie movie = intent.getParcelableExtra("content");
        movie.setDescription("");
        movie.setShikimoriId(1);
        // The changed Movie goes back in as a Parcelable extra, replacing the original under the
        // same key.
        View view = Robolectric.buildActivity(DetailActivity.class, intent.putExtra("content", (Parcelable) movie))
                .setup().get().findViewById(R.id.scrollView);
        // With no site description, the screen shows title 1's description from Shikimori and
        // makes the description card visible.
        waitFor(() -> shown(view, R.id.scores_holder_layout) == View.VISIBLE);
        assertEquals("Bounty hunters drift between the planets.", text(view, R.id.text_description));
        assertEquals(View.VISIBLE, shown(view, R.id.description_holder_layout));
    }

    @Test
    public void aFailedScreenshotsOrVideosRequestTakesTheProgressDialogAway() throws Exception {
        View view = signedInCowboyJourney();
        // The gallery card has to load before the mirror is broken, so the more buttons exist and
        // start requests that then fail.
        waitFor(() -> shown(view, R.id.gallery_holder_layout) == View.VISIBLE);
        AniLabXApplication.prefs.edit().putString(ShikimoriApi.MIRROR_SETTING, "http://127.0.0.1:1").commit();
        for (int more : new int[]{R.id.gallery_more, R.id.video_more}) {
            view.findViewById(more).performClick();
            // Right after the click the latest dialog is that request's progress dialog, and the
            // wait ends once the failure path dismisses it.
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor(() -> !progress.isShowing());
            assertFalse(progress.isShowing());
        }
    }
}
