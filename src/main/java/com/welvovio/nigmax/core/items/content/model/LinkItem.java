package com.welvovio.nigmax.core.items.content.model;

import java.util.ArrayList;

/**
 * A playable link of a video host, under its quality name ("720p", "default", ...).
 */
public class LinkItem {
    private final String name;
    private final ArrayList<String> linkParts = new ArrayList<>();
    private final boolean direct;

    public LinkItem(String name, String link, boolean direct) {
        this.name = name;
        this.linkParts.add(link);
        this.direct = direct;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getLinkPartsList() {
        return linkParts;
    }
}
