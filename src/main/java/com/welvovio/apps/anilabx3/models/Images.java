/*
 * A title's picture, full size and thumbnail; serializable so that Info, which holds it,
 * serializes too.
 */
package com.welvovio.apps.anilabx3.models;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Images implements Serializable {
    private String original;
    private String thumbnail;
}
