package com.welvovio.apps.anilabx3.models;

import java.io.Serializable;

import lombok.Getter;

/**
 * A title as a source site shows it. So far only what the Shikimori rebind reads: its id and its title.
 */
public class Movie implements Serializable {
    @Getter
    private String movieId;

    @Getter
    private String title;
}
