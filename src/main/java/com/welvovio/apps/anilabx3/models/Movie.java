package com.welvovio.apps.anilabx3.models;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * A title as a source site shows it: in a list, or with its details.
 */
@Getter
@Setter
public class Movie implements Serializable {
    private Long id;
    private long movieService;
    private String movieId;
    private String movieLink;
    private String title;
    private String additionalTitle;
    private String description;
    private String createdAt;
    private String updatedAt;
    private Info info;
    private int shikimoriId;
}
