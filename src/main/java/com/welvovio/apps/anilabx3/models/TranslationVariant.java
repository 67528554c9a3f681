package com.welvovio.apps.anilabx3.models;

import lombok.Getter;
import lombok.Setter;

/**
 * One translation of an episode that offers several: its kind, who made it, and the video host's page that plays
 * it.
 */
@Getter
@Setter
public class TranslationVariant {

    /** The kinds, in the order the files tab lists them; a kind the site names otherwise is UNKNOWN. */
    public enum TranslationType {
        RAW, SUBEN, SUBJA, SUBRU, VOICEEN, VOICERU, UNKNOWN
    }

    private String author;
    private String originalUrl;
}
