package com.welvovio.apps.anilabx3.models;

import lombok.Getter;
import lombok.Setter;

/**
 * One source of an episode as the files tab offers it: the video host's domain (key) and the name shown (value),
 * and the episode's links and files.
 */
@Getter
@Setter
public class VideoService {
    private String key;
    private String value;
    private boolean directLink;
    private boolean contentLink;
    private String originalUrl;
    private String downloadUrl;
    private Files files;

    public VideoService(String key, String value, boolean directLink, boolean contentLink, String originalUrl,
                        String downloadUrl, Files files) {
        this.key = key;
        this.value = value;
        this.directLink = directLink;
        this.contentLink = contentLink;
        this.originalUrl = originalUrl;
        this.downloadUrl = downloadUrl;
        this.files = files;
    }
}
