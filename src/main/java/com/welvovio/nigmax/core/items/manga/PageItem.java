package com.welvovio.nigmax.core.items.manga;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of a chapter: its page link and image link, or a text page; mirrors hold the same page on
 * other hosts.
 */
public class PageItem implements Serializable {
    private final String link;
    private final String page;
    private final Integer flags;
    private final String text;
    private final ArrayList<String[]> mirrors = new ArrayList<>();

    public PageItem(String link, String page) {
        this(link, page, null);
    }

    public PageItem(String link, String page, Integer flags) {
        this.link = link;
        this.page = page;
        this.flags = flags;
        this.text = null;
    }

    public PageItem(String text) {
        this.link = null;
        this.page = null;
        this.flags = null;
        this.text = text;
    }

    public String getLink() {
        return link;
    }

    public String getPage() {
        return page;
    }

    public void setMirrors(String link, String page) {
        mirrors.add(new String[]{link, page});
    }
}
