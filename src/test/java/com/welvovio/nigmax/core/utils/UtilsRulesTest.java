/*
 * Pins the URL, text and number helpers of GULinks, GUString, GUHtml and GUType to fixed input and
 * output pairs, one test method per area; each assertion is a single static call on literals.
 */
package com.welvovio.nigmax.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsRulesTest {

    @Test
    public void linkRules() {
        String page = "http://site.example/catalog/list.php?page=2#top";
        assertEquals("http://cdn.example/a.jpg", GULinks.getAbsolutTrueUrl(page, "http://cdn.example/a.jpg"));
        assertEquals("http://img.example/a.jpg", GULinks.getAbsolutTrueUrl(page, "//img.example/a.jpg"));
        assertEquals("http://site.example/manga/1", GULinks.getAbsolutTrueUrl(page, "/manga/1"));
        // A query-only link keeps the page's path and swaps only the query, page=2 for page=3.
        assertEquals("http://site.example/catalog/list.php?page=3", GULinks.getAbsolutTrueUrl("http://site.example/catalog/list.php?page=2", "?page=3"));
        // A bare name replaces list.php and drops the page's query and fragment.
        assertEquals("http://site.example/catalog/item.php", GULinks.getAbsolutTrueUrl(page, "item.php"));
        assertEquals("http://site.example/item.php", GULinks.getAbsolutTrueUrl("http://site.example", "item.php"));
        assertEquals(page, GULinks.getAbsolutTrueUrl(page, ""));

        assertEquals("site.example", GULinks.getUrlHostName("http://site.example"));
        assertEquals("site.example", GULinks.getUrlHostName(page));
        assertEquals("", GULinks.getUrlHostNameSafe("no scheme"));
        assertEquals("http://site.example", GULinks.getUrlHost(page));
        assertEquals("/catalog/list.php", GULinks.getPath(page));
        // A bare host has no path, so null comes back rather than "/".
        assertNull(GULinks.getPath("http://site.example"));
        // Everything after '?' counts, the fragment included.
        assertEquals("page=2#top", GULinks.getUrlParams(page));
        assertEquals("kodik.info", GULinks.getBaseUrl("https://www.kodik.info/x"));
        assertEquals("list.php", GULinks.getPageName(page.substring(0, page.indexOf('?')), false));
        assertEquals("2", GULinks.splitQuery("http://site.example/?a=1&page=2").get("page"));
        // A key with no '=' maps to an empty string, not null.
        assertEquals("", GULinks.splitQuery("http://site.example/?flag&page=2").get("flag"));
        assertTrue(GULinks.isShortUrl("https://bit.ly/abc"));
        assertTrue(GULinks.isRelativeUrl("/manga/1"));
        assertFalse(GULinks.isRelativeUrl(page));
    }

    @Test
    public void textRules() {
        assertTrue(GUString.isEmpty("  "));
        assertTrue(GUString.isNotEmpty(" a "));
        assertEquals("ab\nc", GUString.fromHtmlToString("a<b>b</b><br />c"));
        assertEquals("", GUString.fromHtmlToString(null));
        assertEquals("Tom & Jerry's", GUHtml.unescape("Tom &amp; Jerry&#39;s"));
        // With false only the first bracketed part goes, with true every one; the spaces around
        // them stay, hence the double space.
        assertEquals("a  b (y)", GUString.removeBraces("a (x) b (y)", false));
        assertEquals("a  b ", GUString.removeBraces("a (x) b (y)", true));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", GUString.toMd5("abc"));
        assertEquals("", GUString.toMd5(" "));
        assertEquals(GUString.md5Hex("abc"), GUString.toMd5("abc"));
        // 3723000 ms between start and end is 3723 s, that is 1 h, 2 m and 3 s.
        assertEquals("1 h 2 m 3 s", GUString.getTimeLength(1000, 1000 + 3723000, "h", "m", "s"));
        assertEquals("a+b", GUString.encodeUrl("a b"));
    }

    @Test
    public void numberRules() {
        // 3000000000 is above Integer.MAX_VALUE, so the int parse falls back to -1 while the long
        // parse below keeps it.
        assertEquals(-1, GUType.getIntDef("3000000000", -1));
        assertEquals(3000000000L, GUType.getLongDef("3000000000", -1));
        // A leading space is not trimmed, so " 7" falls back to 5.
        assertEquals(5, GUType.getIntDef(" 7", 5));
        assertEquals(5, GUType.getIntDef(null, 5));
        // "yes" reads as false despite the true default, which null below does get.
        assertFalse(GUType.getBoolDef("yes", true));
        assertTrue(GUType.getBoolDef(null, true));
        assertTrue(GUType.getErrorMessageSafe(new RuntimeException()).length() > 0);
    }
}
