// Stand-in for the Aasync library (org.aasync.Aasync, which no registry serves): runs one piece of work off the main
// thread and hands its result to onSuccess on the main thread. Only the members the app calls.
package org.aasync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Aasync {

    /** The work: gets the Context given to with() (null after without()) and gives the result. */
    public interface Work {
        Object doWork(Context context);
    }

    public interface Success {
        void onSuccess(Object result);
    }

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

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

    /** Starts the work; onSuccess runs only when the work ends without an exception. */
    public void execute() {
        WORKERS.execute(() -> {
            Object result;
            try {
                result = work.doWork(context);
            } catch (RuntimeException e) {
                Log.e("Aasync", "the work failed", e);
                return;
            }
            if (success != null) new Handler(Looper.getMainLooper()).post(() -> success.onSuccess(result));
        });
    }
}
