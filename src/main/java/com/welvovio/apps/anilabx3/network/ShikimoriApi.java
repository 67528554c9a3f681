package com.welvovio.apps.anilabx3.network;

/**
 * Shikimori as one of the app's services: a title loaded from Shikimori carries SERVICE_ID as its movie service,
 * as a site's title carries its parser's id.
 */
public final class ShikimoriApi {

    public static final long SERVICE_ID = 1;
    public static final String SERVICE_NAME = "shikimori";

    private ShikimoriApi() {
    }
}
