package com.welvovio.apps.anilabx3.models;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

/**
 * One page of a catalog, search or filter.
 */
@Getter
@Setter
public class MovieList {
    private String status;
    private Integer page;
    private ArrayList<Movie> movies = new ArrayList<>();
}
