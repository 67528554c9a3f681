package com.welvovio.nigmax.core.items.manga;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of a chapter: the page's own link and the link of its image (or a text page); mirrors
 * hold the same page on other hosts.
 */
public class PageItem implements Serializable {
    private final String page;
    private final String link;
    private final Integer flags;
    private final String text;
    private final ArrayList<String[]> mirrors = new ArrayList<>();

    public PageItem(String page, String link) {
        this(page, link, null);
    }

    public PageItem(String page, String link, Integer flags) {
        this.page = page;
        this.link = link;
        this.flags = flags;
        this.text = null;
    }

    public PageItem(String text) {
        this.page = null;
        this.link = null;
        this.flags = null;
        this.text = text;
    }

    /** The image link. */
    public String getLink() {
        return link;
    }

    /** The page's own link. */
    public String getPage() {
        return page;
    }

    public void setMirrors(String page, String link) {
        mirrors.add(new String[]{page, link});
    }
}
