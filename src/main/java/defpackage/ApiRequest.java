package defpackage;

import com.welvovio.apps.anilabx3.network.RequestManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a screen's request: the work on the io scheduler, the answer on the main thread, and RequestManager able to
 * cancel it. The tag names the request in the screen's logs; the two flags (keep the answer, restore it after the
 * screen is recreated) ask for nothing here, because every subscription makes its call again.
 */
public final class ApiRequest {

    private ApiRequest() {
    }

    public static <T> Single<T> request(Single<T> request, String tag, boolean keep, boolean restore) {
        Disposable[] running = new Disposable[1];
        return request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> RequestManager.add(running[0] = d))
                .doFinally(() -> RequestManager.remove(running[0]));
    }
}
