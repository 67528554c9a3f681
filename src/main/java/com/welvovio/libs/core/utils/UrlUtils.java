package com.welvovio.libs.core.utils;

import com.welvovio.nigmax.core.utils.GULinks;

/**
 * The parts of a link that the files tab names a video host by.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /** The host with its port ("video.example", "127.0.0.1:8080"), as ParserManager finds video parsers by. */
    public static String getDomain(String url) {
        return GULinks.getUrlHostNameSafe(url);
    }

    /** The site's root, "scheme://host/", which the files tab sends as the Referer. */
    public static String getBaseUrl(String url) {
        return GULinks.getUrlHost(url) + "/";
    }

    /** The host's name as the user reads it ("name.tld"); "." when the link has no host. */
    public static String getDisplayName(String url) {
        return GULinks.getBaseUrl(url);
    }
}
