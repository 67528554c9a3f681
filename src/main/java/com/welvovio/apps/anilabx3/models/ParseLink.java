package com.welvovio.apps.anilabx3.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import lombok.Getter;
import lombok.Setter;

/**
 * A video host's page, parsed: its link and the video links by quality, with the headers they want.
 */
@Getter
@Setter
public class ParseLink {
    private String originalLink;
    private LinkedHashMap<String, String> qualityLinks = new LinkedHashMap<>();
    private HashMap<String, String> headersForVideo = new HashMap<>();

    public ArrayList<String> getQualities() {
        return new ArrayList<>(qualityLinks.keySet());
    }

    public String getQualityLink(String quality) {
        return qualityLinks.get(quality);
    }
}
