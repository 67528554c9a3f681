/*
 * Tests parser installation and search against a local site server. setUp points the repository
 * setting at the site's template list and loads the parsers, and tearDown stops the server. The
 * install test taps repository rows, waits until ParserManager finds the new parsers, then reloads
 * them from disk. The search tests copy the anime and manga templates into their parser folders,
 * start a search from MainActivity, and check the result rows, the detail screen a row opens, and
 * the empty-result messages.
 */
package com.welvovio.apps.anilabx3.activities;

import static com.welvovio.apps.anilabx3.network.ShikimoriLibApiTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.apps.anilabx3.R;
import com.welvovio.apps.anilabx3.helpers.StorageHelper;
import com.welvovio.apps.anilabx3.models.Movie;
import com.welvovio.apps.anilabx3.parsers.ParserManager;
import com.welvovio.nigmax.core.utils.GULinks;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.SiteServer;

/** The repository screen, ParserManager and the search, on the stand-in site and its template list. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    private SiteServer site;

    @Before
    public void setUp() throws Exception {
        site = SiteServer.start();
        // RepositoryActivity reads its template list from the /templates/ path of the site server.
        AniLabXApplication.prefs.edit().putString(RepositoryActivity.REPOSITORY_SETTING, site.base + "/templates/").commit();
        ParserManager.loadParsers();
    }

    @After
    public void tearDown() {
        site.stop();
    }

    private static String text(ListView list, int position, int id) {
        // Each call builds a fresh row with no convertView, so the text always reflects the
        // adapter's current data.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void installingFromTheRepositoryGivesParserManagerTheParsers() throws Exception {
        ListView list = Robolectric.buildActivity(RepositoryActivity.class).setup().get().findViewById(R.id.list);
        // Four rows once loaded: row 1 is the anime site and row 2 the video host, while row 0
        // stays Not installed throughout.
        waitFor(() -> list.getCount() == 4);
        assertEquals("Stand-in anime site", text(list, 1, android.R.id.text1));
        assertEquals("Not installed", text(list, 1, android.R.id.text2));
        // Before installing, no parser answers service id 9002.
        assertNull(ParserManager.getParserByService(9002));

        shadowOf(list).performItemClick(1);
        // Installation runs in the background, so the test waits until ParserManager can look up
        // service 9002.
        waitFor(() -> ParserManager.getParserByService(9002) != null);
        shadowOf(list).performItemClick(2);
        // Video parsers are found by the host name taken from the site address, not by a service
        // id.
        String host = GULinks.getUrlHostName(site.base);
        waitFor(() -> ParserManager.getVideoParser(host) != null);
        assertEquals("Stand-in anime site", ParserManager.getParserByService(9002).getName());
        assertEquals("Stand-in video host", ParserManager.getVideoParser(host).getName());
        assertEquals("Installed", text(list, 2, android.R.id.text2));
        assertEquals("Not installed", text(list, 0, android.R.id.text2));

        // A new start reads the parser folder again; from the no-parser dialog only the video hosts are offered
        ParserManager.loadParsers();
        assertEquals("Stand-in anime site", ParserManager.getParserByName("standin-anime").getName());
        assertEquals("Stand-in video host", ParserManager.getVideoParser(host).getName());
        assertEquals(1, ParserManager.getContentParsers().size());
        // With hide_catalogs only the video host's row remains, and it shows Installed.
        ListView hosts = Robolectric.buildActivity(RepositoryActivity.class, new Intent().putExtra("hide_catalogs", true))
                .setup().get().findViewById(R.id.list);
        waitFor(() -> hosts.getCount() == 1);
        assertEquals("Installed", text(hosts, 0, android.R.id.text2));
    }

    private SearchResultActivity search(String query) throws Exception {
        site.template("anime.json", new File(StorageHelper.getParserDirByType("anime")));
        site.template("manga.json", new File(StorageHelper.getParserDirByType("manga")));
        // The templates are copied first and then loadParsers reads them, so both sites answer the
        // search.
        ParserManager.loadParsers();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // startSearch starts the results activity from MainActivity, and its intent is taken to
        // build that screen.
        SearchResultActivity.startSearch(main, null, query);
        return Robolectric.buildActivity(SearchResultActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void searchListsEachParsersResultsAndOpensOneInDetailActivity() throws Exception {
        SearchResultActivity activity = search("iron");
        ListView list = activity.findViewById(R.id.list);
        // Each parser gives a header row with its name followed by its titles: anime header at 0,
        // Iron Tide at 1, manga header at 2, Iron Garden at 3.
        waitFor(() -> list.getCount() == 4);
        assertEquals("Stand-in anime site", text(list, 0, R.id.search_parser_name));
        assertEquals("Iron Tide", text(list, 1, android.R.id.text1));
        assertEquals("Stand-in manga site", text(list, 2, R.id.search_parser_name));
        assertEquals("Iron Garden", text(list, 3, android.R.id.text1));

        shadowOf(list).performItemClick(1);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The intent carries, as a long extra, the service id of the parser that found the title.
        assertEquals(9002, detail.getLongExtra("api_service", 0));
        // Through a parcel, as between processes
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a Parcel and reading it back runs Movie's parceling code, and
        // Movie's class loader is needed to read the extras back.
        detail.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        delivered.setExtrasClassLoader(Movie.class.getClassLoader());
        DetailActivity detailActivity = Robolectric.buildActivity(DetailActivity.class, delivered).setup().get();
        // The action bar title comes from the Movie read back out of the parcel.
        assertEquals("Iron Tide", detailActivity.getSupportActionBar().getTitle());
    }

    @Test
    public void aQueryThatFindsNothingOrNoQuerySaysSo() throws Exception {
        SearchResultActivity activity = search("Moonlight");
        TextView empty = activity.findViewById(R.id.empty);
        // The empty view appears only once the search has finished, so the test waits for it.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("Nothing found for \"Moonlight\"", empty.getText().toString());
        assertEquals(0, ((ListView) activity.findViewById(R.id.list)).getCount());

        // An empty query gets its own message, which is read without waiting.
        TextView noQuery = search("").findViewById(R.id.empty);
        assertEquals("Nothing to search for", noQuery.getText().toString());
    }
}
