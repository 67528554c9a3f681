package com.welvovio.libs.core.models.content;

import com.welvovio.nigmax.core.items.anime.BaseTranslationItem;

/**
 * The names the parser engine gives what a site leaves unnamed.
 */
public final class ContentDefaults {

    /** A season's translation when the site names none. */
    public static final String DEFAULT_TRANSLATION = BaseTranslationItem.DEFAULT_TRANSLATION_NAME;

    private ContentDefaults() {
    }
}
