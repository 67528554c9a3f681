/*
 * Times three requests in a row through an OkHttp client whose interceptor limits a single host,
 * then times the same three requests under a second host name. A custom DNS resolves that second
 * name to the same MockWebServer. The limit is two permits per 800 ms, so the limited run must
 * take most of one period, and the other run must take less than half as long.
 */
package com.welvovio.apps.anilabx3.source.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpecificHostRateLimitInterceptorTest {

    /**
     * The period in milliseconds, handed to the interceptor together with TimeUnit.MILLISECONDS.
     */
    private static final long PERIOD = 800;

    /** How long three requests in a row take, in ms. */
    private static long threeRequests(OkHttpClient client, MockWebServer server, HttpUrl url) throws Exception {
        // nanoTime is monotonic, so the elapsed time cannot jump if the wall clock changes.
        long start = System.nanoTime();
        for (int i = 0; i < 3; i++) {
            // A response is queued before each call because MockWebServer serves its queued
            // responses in order, one per request.
            server.enqueue(new MockResponse().setBody("ok"));
            assertEquals("ok", client.newCall(new Request.Builder().url(url).build()).execute().body().string());
        }
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
    }

    @Test
    public void theLimitedHostWaitsPastItsPermitsAndOtherHostsDoNot() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        HttpUrl limited = server.url("/page");
        // Only the host name changes; port and path stay the same. The DNS lambda below maps every
        // host to loopback, so this request still reaches the same server.
        HttpUrl other = limited.newBuilder().host("other.test").build();
        OkHttpClient client = new OkHttpClient.Builder().dns(host -> List.of(InetAddress.getByName("127.0.0.1")))
                .addInterceptor(new SpecificHostRateLimitInterceptor(limited, 2, PERIOD, TimeUnit.MILLISECONDS)).build();

        long limitedTime = threeRequests(client, server, limited);
        long otherTime = threeRequests(client, server, other);
        // Two permits: the third request to the limited host starts one period after the first
        assertTrue(limitedTime + " ms", limitedTime >= PERIOD * 9 / 10);
        // For example, if the limited run takes 800 ms, the unlimited run must finish in under 400
        // ms.
        assertTrue(otherTime + " ms", otherTime * 2 < limitedTime);
        server.shutdown();
    }
}
