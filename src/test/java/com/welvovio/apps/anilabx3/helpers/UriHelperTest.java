/*
 * Checks the deep-link URIs built by UriHelper: the anime watch and show links under the anilabx
 * scheme, and the manga read link under its own scheme and authority with its query parameters.
 */
package com.welvovio.apps.anilabx3.helpers;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UriHelperTest {

    @Test
    public void buildsTheWatchShowAndReadUris() {
        Uri watch = UriHelper.makeWatchAnimeUri(12, 3, "Some & title");
        // The title is percent-encoded, with the space as %20 and the ampersand as %26, so it
        // can't split the query; getQueryParameter decodes it back to the original text.
        assertEquals("anilabx://watch_anime?anime_id=12&episode_id=3&title=Some%20%26%20title", watch.toString());
        assertEquals("Some & title", watch.getQueryParameter(UriHelper.TITLE));

        Uri show = UriHelper.makeShowAnimeUri(7, "T");
        assertEquals("anilabx://show_anime?anime_id=7&title=T", show.toString());

        // This overload takes a store directory, an episodes link, an engine, an index and a
        // title, and it builds a read_manga URI rather than a watch one.
        Uri read = UriHelper.makeWatchAnimeUri("/store/", "http://a/1", "engine", 5, "M");
        assertEquals("read_manga", read.getAuthority());
        assertEquals("mangawatcher2", read.getScheme());
        assertEquals("/store/", read.getQueryParameter("store_dir"));
        assertEquals("5", read.getQueryParameter("index"));
        assertEquals("http://a/1", read.getQueryParameter("episodes"));
    }
}
