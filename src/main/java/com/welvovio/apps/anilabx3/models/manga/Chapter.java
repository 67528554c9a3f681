/*
 * A manga chapter: its title, its link, and the cHash and ebook values it carries.
 */
package com.welvovio.apps.anilabx3.models.manga;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Chapter implements Serializable {
    private String title;
    private String link;
    private String cHash;
    private boolean ebook;
}
