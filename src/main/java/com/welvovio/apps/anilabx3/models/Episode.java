package com.welvovio.apps.anilabx3.models;

import lombok.Getter;
import lombok.Setter;

/**
 * An episode of a season: its name (part), its season's name, and the page it plays from.
 */
@Getter
@Setter
public class Episode {
    private String part;
    private String seasonPart;
    private String link;
}
