package com.welvovio.nigmax.core.parser;

import com.welvovio.nigmax.core.utils.GUHtml;
import com.welvovio.nigmax.core.utils.GUString;

public class BasicParser {

    /** Page HTML as plain text: tags stripped, entities decoded, trimmed. */
    public static String htmlToText(String html) {
        return GUHtml.unescape(GUString.fromHtmlToString(html)).trim();
    }
}
