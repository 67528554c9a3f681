// Stand-in for the org.aasync library (not served), written from its callers: doWork runs on a
// background thread, onSuccess gets its result back on the main thread; onError hears what the work threw.
package org.aasync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Aasync {

    public interface Work {
        Object doWork(Context context) throws Exception;
    }

    public interface Failure {
        void onError(Object error);
    }

    public interface Success {
        void onSuccess(Object result);
    }

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private final Context context;
    private Work work;
    private Success success;
    private Failure failure;

    private Aasync(Context context) {
        this.context = context;
    }

    public static Aasync with(Context context) {
        return new Aasync(context);
    }

    /** The work gets the fragment's context. */
    public static Aasync with(Fragment fragment) {
        return new Aasync(fragment.getContext());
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

    /** Told, on the worker thread, what the work threw; onSuccess then does not run. */
    public Aasync onError(Failure failure) {
        this.failure = failure;
        return this;
    }

    public void execute() {
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            Object result;
            try {
                result = work.doWork(context);
            } catch (Exception e) {
                if (failure != null) failure.onError(e);
                return;
            }
            if (success != null) main.post(() -> success.onSuccess(result));
        });
    }
}
