package com.welvovio.apps.anilabx3.models;

import lombok.Getter;
import lombok.Setter;

/**
 * One source of an episode: its name (part), its season's and translation's names, the video host (service) it
 * plays from and its links. A content link is already the video host's page; otherwise the parser finds the host
 * on the episode's page first. A direct link is the video file itself, with its qualities in files.
 */
@Getter
@Setter
public class Episode {
    private String part;
    private String seasonPart;
    private String translationPart;
    private String service;
    private String originalLink;
    private String downloadLink = "";
    private boolean watched;
    private boolean shikimoriWatched;
    private boolean directLink;
    private boolean contentLink;
    private boolean hasEpisodeVariants;
    private Files files;
}
