package com.welvovio.apps.anilabx3.network;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The requests in flight that the screens started through ApiRequest; cancelAll stops them all.
 */
public final class RequestManager {

    private static final CompositeDisposable requests = new CompositeDisposable();

    private RequestManager() {
    }

    public static void add(Disposable request) {
        requests.add(request);
    }

    public static void remove(Disposable request) {
        requests.delete(request);
    }

    public static void cancelAll() {
        requests.clear();
    }
}
