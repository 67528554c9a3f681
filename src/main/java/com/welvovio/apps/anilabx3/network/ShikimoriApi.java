package com.welvovio.apps.anilabx3.network;

import com.welvovio.api.shikimori.utils.UtilsKtKt;

import defpackage.ApiUrls;

/**
 * Shikimori as one of the app's services: a title loaded from Shikimori carries SERVICE_ID as its movie service,
 * as a site's title carries its parser's id. Also the name of the parser that reads a Shikimori title's files, and
 * the title's page on the main address or on a mirror.
 */
public final class ShikimoriApi {

    public static final long SERVICE_ID = 1;
    public static final String SERVICE_NAME = "shikimori";
    public static final String ANIME_URL = UtilsKtKt.getSHIKIMORI_MAIN_URL() + "/animes/";
    /** The first mirror of the login screen's list after the main address. */
    public static final String ALT_ANIME_URL = "https://shikimori.one/animes/";

    private ShikimoriApi() {
    }

    /** True when the user chose a mirror other than the main address: the title's page is read on the mirror. */
    public static boolean useAltUrl(int animeId) {
        return !ApiUrls.getBaseUrl().equals(UtilsKtKt.getSHIKIMORI_MAIN_URL());
    }
}
