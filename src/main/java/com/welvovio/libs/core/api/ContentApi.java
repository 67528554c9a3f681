package com.welvovio.libs.core.api;

/**
 * A source of titles: Shikimori or an installed parser.
 */
public interface ContentApi {

    String getApiName();
}
