package com.welvovio.apps.anilabx3.models;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

/**
 * A translation's episodes: one row per episode, each row the episode's sources.
 */
@Getter
@Setter
public class Translation {
    private String translationName;
    private String translationLink;
    private ArrayList<ArrayList<Episode>> episodes = new ArrayList<>();
}
