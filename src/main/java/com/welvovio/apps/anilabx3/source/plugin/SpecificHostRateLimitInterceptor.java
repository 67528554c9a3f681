package com.welvovio.apps.anilabx3.source.plugin;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Limits requests to one host to at most permits starts per period; requests to other hosts pass
 * through untouched.
 */
public final class SpecificHostRateLimitInterceptor implements Interceptor {
    private final int permits;
    private final long rateLimitMillis;
    private final String host;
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
            Response proceed = chain.proceed(chain.request());
            Intrinsics.checkNotNullExpressionValue(proceed, "chain.proceed(chain.request())");
            return proceed;
        }
        // The lock is held through the sleep, so callers for this host wait one after another.
        synchronized (this.requestQueue) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            long j = 0;
            // When the window is full, wait until the oldest request falls out of the rate limit period
            if (this.requestQueue.size() >= this.permits) {
                ArrayList<Long> arrayList = this.requestQueue;
                Object obj = arrayList.get(0);
                Intrinsics.checkNotNullExpressionValue(obj, "requestQueue[0]");
                long longValue = ((Number) obj).longValue();
                ArrayList<Long> arrayList2 = this.requestQueue;
                Object obj2 = arrayList2.get(this.permits - 1);
                Intrinsics.checkNotNullExpressionValue(obj2, "requestQueue[permits - 1]");
                // Example: permits 3, period 1000 ms, queue 0, 200, 400, now 500: wait 0 + 1000 -
                // 500 = 500 ms.
                if (((Number) obj2).longValue() - longValue <= this.rateLimitMillis) {
                    j = (longValue + this.rateLimitMillis) - elapsedRealtime;
                }
            }
            // Dropping the oldest entry keeps the queue at no more than permits entries.
            if (this.requestQueue.size() == this.permits) {
                this.requestQueue.remove(0);
            }
            if (j > 0) {
                // Stores the delayed start time, so the next caller measures its window from when
                // this request actually runs.
                this.requestQueue.add(Long.valueOf(elapsedRealtime + j));
                try {
                    Thread.sleep(j);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
                Unit unit = Unit.INSTANCE;
            } else {
                this.requestQueue.add(Long.valueOf(elapsedRealtime));
            }
        }
        Response proceed2 = chain.proceed(chain.request());
        Intrinsics.checkNotNullExpressionValue(proceed2, "chain.proceed(chain.request())");
        return proceed2;
    }
}
