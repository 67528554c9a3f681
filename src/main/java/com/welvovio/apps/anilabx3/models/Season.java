/*
 * A season of a title: its name, its page link, and the translations whose episodes it lists.
 */
package com.welvovio.apps.anilabx3.models;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Season {
    private String seasonName;
    private String seasonLink;
    private ArrayList<Translation> translations = new ArrayList<>();
    private boolean shikimoriWatched;
}
