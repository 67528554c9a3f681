package com.welvovio.apps.anilabx3.models;

import lombok.Getter;
import lombok.Setter;

/**
 * A title with its details.
 */
@Getter
@Setter
public class MovieFull {
    private String status;
    private Movie movie;
}
