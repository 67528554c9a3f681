/*
 * Throttles OkHttp requests to a single host, the one taken from the constructor's URL, to at most
 * `permits` starts per period. Requests to any other host go straight through. Matching requests
 * share a list of start times from elapsedRealtime, guarded by synchronizing on that list. When
 * the list is full, the caller sleeps until the oldest start plus the period has passed, and it
 * does so while holding the lock, so later matching requests wait behind it.
 */
package com.welvovio.apps.anilabx3.source.plugin;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

public final class SpecificHostRateLimitInterceptor implements Interceptor {
    private final int permits;
    private final long rateLimitMillis;
    private final String host;
    /**
     * Start times in milliseconds, oldest first; the list never holds more than `permits` entries
     * because one is removed before each add once it is full.
     */
    private final ArrayList<Long> requestQueue;

    public SpecificHostRateLimitInterceptor(HttpUrl httpUrl, int permits, long period, TimeUnit unit) {
        Intrinsics.checkNotNullParameter(httpUrl, "httpUrl");
        Intrinsics.checkNotNullParameter(unit, "unit");
        this.permits = permits;
        this.requestQueue = new ArrayList<>(permits);
        this.rateLimitMillis = unit.toMillis(period);
        this.host = httpUrl.host();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        if (!Intrinsics.areEqual(chain.request().url().host(), this.host)) {
            Response response = chain.proceed(chain.request());
            Intrinsics.checkNotNullExpressionValue(response, "chain.proceed(chain.request())");
            return response;
        }
        synchronized (this.requestQueue) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            long waitMillis = 0;
            // When the window is full, wait until the oldest request falls out of the rate limit period
            if (this.requestQueue.size() >= this.permits) {
                Long oldest = this.requestQueue.get(0);
                Intrinsics.checkNotNullExpressionValue(oldest, "requestQueue[0]");
                Long newest = this.requestQueue.get(this.permits - 1);
                Intrinsics.checkNotNullExpressionValue(newest, "requestQueue[permits - 1]");
                // A wait is needed only if all `permits` recorded starts fall within one period.
                if (newest - oldest <= this.rateLimitMillis) {
                    // Example: permits 2, period 1000, starts 100 and 600, now 700 gives 100 +
                    // 1000 - 700 = 400 ms to wait.
                    waitMillis = (oldest + this.rateLimitMillis) - elapsedRealtime;
                }
            }
            if (this.requestQueue.size() == this.permits) {
                this.requestQueue.remove(0);
            }
            if (waitMillis > 0) {
                // Records the time the request will actually start, not now, so the next caller
                // measures from the delayed start.
                this.requestQueue.add(elapsedRealtime + waitMillis);
                try {
                    Thread.sleep(waitMillis);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and reports the interruption as an IOException,
                    // the only checked exception intercept may throw.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
            } else {
                this.requestQueue.add(elapsedRealtime);
            }
        }
        Response response = chain.proceed(chain.request());
        Intrinsics.checkNotNullExpressionValue(response, "chain.proceed(chain.request())");
        return response;
    }
}
