package com.welvovio.libs.core.common;

/**
 * The app's ids of titles that come from a service rather than from a parser's site.
 */
public final class IdUtils {

    private IdUtils() {
    }

    /** The id of the service's title with that id: "shikimori_21". */
    public static String buildId(String service, String id) {
        return service + "_" + id;
    }
}
