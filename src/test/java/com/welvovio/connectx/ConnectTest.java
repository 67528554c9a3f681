/*
 * Tests the Connect request builder against a MockWebServer that is restarted for each test. Each
 * test queues responses, runs requests made by Connect's factory methods, then takes the recorded
 * requests in order to check method, path, headers and body. The tests cover query and form
 * encoding, the other HTTP verbs, cookies carried from one request to the next, the redirect
 * switches, ranged responses with progress reports, and downloads named by Content-Disposition.
 */
package com.welvovio.connectx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConnectTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds an absolute URL string for a path on the running server.
     */
    private String url(String path) {
        return server.url(path).toString();
    }

    @Test
    public void getWithParamsReadsTextAndJson() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"title\":\"One Piece\",\"count\":3}"));
        // The null-valued parameter is dropped, the space is encoded as '+', and the rest keep the
        // order they were added in.
        Request request = Connect.get(url("/list")).addGetParam("q", "a b").addGetParam("page", "2")
                .addGetParam("skipped", null).asChrome();
        assertEquals(3, request.execute().asJson().getInt("count"));
        RecordedRequest recorded = server.takeRequest();
        assertEquals("GET", recorded.getMethod());
        assertEquals("/list?q=a+b&page=2", recorded.getPath());
        assertEquals(Request.USER_AGENT_CHROME, recorded.getHeader("User-Agent"));

        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        Request missing = Connect.get(url("/none"));
        assertFalse(missing.execute().isOk());
        // The Request object holds its response after execute, so asStringIfOk is asked of the
        // request itself and gives null for the 404.
        assertNull(missing.asStringIfOk());
    }

    @Test
    public void postsFormDataAndSendsTheOtherVerbs() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        assertEquals("ok", Connect.post(url("/login")).addPostParam("login", "user@x")
                .addPostParam("password", "p&q").execute().asString().toString());
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        // '@' and '&' are percent-encoded, so "p&q" does not split into a second form field.
        assertEquals("login=user%40x&password=p%26q", post.getBody().readUtf8());
        assertEquals("application/x-www-form-urlencoded", post.getHeader("Content-Type"));

        server.enqueue(new MockResponse().setHeader("X-Size", "5"));
        Request head = Connect.head(url("/h"));
        // The header is set as "X-Size" but read as "x-size", so the lookup ignores case.
        assertEquals("5", head.execute().getHeaderFirst("x-size"));
        assertEquals("HEAD", server.takeRequest().getMethod());

        // Each request gets its own queued response, and they are recorded in the order PUT,
        // DELETE, PATCH, PROPFIND.
        for (Request request : new Request[]{Connect.put(url("/r")), Connect.delete(url("/r")),
                Connect.patch(url("/r")), Connect.custom("PROPFIND", new StringBuilder(url("/r")))}) {
            server.enqueue(new MockResponse().setBody("done"));
            assertTrue(request.execute().isOk());
        }
        assertEquals("PUT", server.takeRequest().getMethod());
        assertEquals("DELETE", server.takeRequest().getMethod());
        // For PATCH and the custom verb, only the X-HTTP-Method-Override header is asserted, not
        // the method line.
        assertEquals("PATCH", server.takeRequest().getHeader("X-HTTP-Method-Override"));
        assertEquals("PROPFIND", server.takeRequest().getHeader("X-HTTP-Method-Override"));
    }

    @Test
    public void keepsCookiesAndFollowsRedirectsOnlyWhenAsked() throws Exception {
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "session=abc; Path=/").setBody("in"));
        Request login = Connect.get(url("/in"));
        assertEquals("abc", login.execute().getSetCookie("session"));
        server.enqueue(new MockResponse().setBody("page"));
        Connect.get(url("/page")).addCookieParam("lang", "ru").execute();
        // The first recorded request is the login; the second, for /page, must carry both the
        // session cookie kept from the login and the cookie added here.
        server.takeRequest();
        String cookies = server.takeRequest().getHeader("Cookie");
        assertTrue(cookies, cookies.contains("session=abc") && cookies.contains("lang=ru"));

        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/target"));
        server.enqueue(new MockResponse().setBody("target"));
        // By default the 302 is followed, so the body comes from /target.
        assertEquals("target", Connect.get(url("/from")).execute().asString().toString());
        // Both recorded requests, for the 302 and for its target, are drained here.
        server.takeRequest();
        server.takeRequest();

        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/target").setBody("moved"));
        Request notFollowed = Connect.get(url("/from")).withFollowRedirect(false);
        // With following turned off, the 302 itself is returned, and its Location can still be
        // read from the request.
        assertTrue(notFollowed.execute().isRedirect());
        assertEquals("/target", notFollowed.getHeader("Location").toString());

        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/target").setBody("moved"));
        Request ignored = Connect.get(url("/from")).withFollowRedirect(false).allowRedirectedCodeIgnoring(true);
        // allowRedirectedCodeIgnoring makes the 302 count as OK, so its own body "moved" can be
        // read through asStringIfOk.
        assertTrue(ignored.execute().isOk());
        assertEquals("moved", ignored.asStringIfOk().toString());
    }

    @Test
    public void readsARangedResponseAndDownloadsWithProgress() throws Exception {
        // A 206 carrying 500 zero bytes whose Content-Range covers the second half of a 1000-byte
        // file.
        server.enqueue(new MockResponse().setResponseCode(206).setHeader("Content-Range", "bytes 500-999/1000")
                .setBody(new Buffer().write(new byte[500])));
        Request ranged = Connect.get(url("/file")).setHeader("Range", "bytes=500-");
        File part = folder.newFile("part");
        List<long[]> progress = new ArrayList<>();
        // save returns the number of bytes written, 500; each progress report is stored as a pair
        // of done and total.
        assertEquals(500, ranged.save(part, true, (done, total) -> progress.add(new long[]{done, total})));
        assertTrue(ranged.isRangeContent());
        Response.ContentRangeStruct range = ranged.getContentRange();
        assertEquals(500, range.start);
        assertEquals(999, range.end);
        assertEquals(1000, range.length);
        long[] last = progress.get(progress.size() - 1);
        // The last report is 1000 of 1000: done starts at the range start of 500 and adds the 500
        // bytes written, and the total is the full length taken from Content-Range.
        assertEquals(1000, last[0]);
        assertEquals(1000, last[1]);
        assertEquals(500, Files.size(part.toPath()));
        assertEquals("bytes=500-", server.takeRequest().getHeader("Range"));
        server.enqueue(new MockResponse().setResponseCode(416).setHeader("Content-Range", "bytes */1000"));
        Response.ContentRangeStruct unsatisfied = Connect.get(url("/file")).setHeader("Range", "bytes=1000-").execute().getContentRange();
        assertEquals(-1, unsatisfied.start);
        assertEquals(-1, unsatisfied.end);
        assertEquals(1000, unsatisfied.length);
        server.takeRequest();

        // The download goes into the working directory under the header's file name; deleteOnExit
        // still cleans up if an assertion fails before the delete below.
        File named = new File("connect-test.bin");
        named.deleteOnExit();
        server.enqueue(new MockResponse().setHeader("Content-Disposition", "attachment; filename=\"connect-test.bin\"")
                .setBody("payload"));
        Request download = Connect.get(url("/get?id=1"));
        assertTrue(download.execute().downloadFile(url("/get?id=1")));
        assertEquals("payload", new String(Files.readAllBytes(named.toPath())));
        assertTrue(named.delete());
        // The file name without quotes is accepted as well.
        server.enqueue(new MockResponse().setHeader("Content-Disposition", "attachment; filename=connect-test.bin")
                .setBody("unquoted"));
        assertTrue(Connect.get(url("/get?id=2")).execute().downloadFile(url("/get?id=2")));
        assertEquals("unquoted", new String(Files.readAllBytes(named.toPath())));
        assertTrue(named.delete());
    }
}
