package com.welvovio.apps.anilabx3.api;

import com.welvovio.apps.anilabx3.network.ShikimoriApi;
import com.welvovio.apps.anilabx3.parsers.ParserManager;
import com.welvovio.libs.core.api.ContentApi;

/**
 * The source of a title by its service: Shikimori (ShikimoriApi.SERVICE_ID), or the installed parser of that id.
 */
public final class ApiRegistry {

    private static final ContentApi SHIKIMORI = () -> ShikimoriApi.SERVICE_NAME;

    private ApiRegistry() {
    }

    /** null when no installed parser has that id. */
    public static ContentApi getApi(long service) {
        return service == ShikimoriApi.SERVICE_ID ? SHIKIMORI : ParserManager.getParserByService(service);
    }
}
