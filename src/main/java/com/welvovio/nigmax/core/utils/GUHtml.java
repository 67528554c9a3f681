package com.welvovio.nigmax.core.utils;

import org.apache.commons.text.StringEscapeUtils;

/**
 * HTML text helpers.
 */
public class GUHtml {

    /** Decodes HTML entities: "&amp;lt;" gives "&lt;", "&amp;#39;" gives "'". */
    public static String unescape(String html) {
        return StringEscapeUtils.unescapeHtml4(html);
    }
}
