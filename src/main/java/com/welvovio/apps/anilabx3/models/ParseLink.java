package com.welvovio.apps.anilabx3.models;

import com.welvovio.nigmax.core.items.content.model.Subtitles;

import java.util.HashMap;

import lombok.Getter;

/**
 * A video host's page, parsed: the page's link, the video link to play or download, the subtitles, the video links
 * by quality (null when the host gives one link), and the headers that the page and the video want.
 */
@Getter
public class ParseLink {
    private final String originalLink;
    private final String downloadLink;
    private final Subtitles subtitles;
    private final Files files;
    private final HashMap<String, String> headersForOriginalLink;
    private final HashMap<String, String> headersForVideo;

    public ParseLink(String originalLink, String downloadLink, Subtitles subtitles, Files files,
                     HashMap<String, String> headersForOriginalLink, HashMap<String, String> headersForVideo) {
        this.originalLink = originalLink;
        this.downloadLink = downloadLink;
        this.subtitles = subtitles;
        this.files = files;
        this.headersForOriginalLink = headersForOriginalLink;
        this.headersForVideo = headersForVideo;
    }
}
