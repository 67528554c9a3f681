// Stand-in for the org.aasync library (not served), written from its callers: doWork runs on a
// background thread, onSuccess gets its result back on the main thread.
package org.aasync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Aasync {

    public interface Work {
        Object doWork(Context context);
    }

    public interface Success {
        void onSuccess(Object result);
    }

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private final Context context;
    private Work work;
    private Success success;

    private Aasync(Context context) {
        this.context = context;
    }

    public static Aasync with(Context context) {
        return new Aasync(context);
    }

    public static Aasync without() {
        return new Aasync(null);
    }

    public Aasync doWork(Work work) {
        this.work = work;
        return this;
    }

    public Aasync onSuccess(Success success) {
        this.success = success;
        return this;
    }

    public void execute() {
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            Object result = work.doWork(context);
            if (success != null) main.post(() -> success.onSuccess(result));
        });
    }
}
