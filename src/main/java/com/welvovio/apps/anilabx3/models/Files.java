package com.welvovio.apps.anilabx3.models;

import com.welvovio.nigmax.core.items.content.model.LinkItem;

import java.util.Collection;
import java.util.LinkedHashMap;

import lombok.Getter;
import lombok.Setter;

/**
 * The video links of an episode by quality ("720p", "360p", ...), in the order the host gives them, and the link
 * to fall back on.
 */
public class Files {
    @Getter
    @Setter
    private String defaultLink;
    private final LinkedHashMap<String, LinkItem> links = new LinkedHashMap<>();

    public void addLink(LinkItem link) {
        links.put(link.getName(), link);
        if (defaultLink == null) defaultLink = link.getLinkPartsList().get(0);
    }

    /** The link of that quality, or null. */
    public LinkItem getQualityLink(String quality) {
        return links.get(quality);
    }

    public Collection<String> getQualities() {
        return links.keySet();
    }
}
