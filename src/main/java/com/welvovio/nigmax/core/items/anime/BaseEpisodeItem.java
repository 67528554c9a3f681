/*
 * Mutable record for one episode entry: title, link and store directories, read and download
 * flags, a date, and a list of playable EpisodeItem sources. makeHash derives ehash from the
 * parent's ahash plus linkDir, and the setters mark the entry modified.
 */
package com.welvovio.nigmax.core.items.anime;

import com.welvovio.nigmax.core.items.helpers.HashHelper;
import com.welvovio.nigmax.core.utils.GUHtml;
import com.welvovio.nigmax.core.utils.GULinks;
import com.welvovio.nigmax.core.utils.GUString;

import java.io.Serializable;
import java.util.ArrayList;

public class BaseEpisodeItem implements Serializable {

    public String ehash,
            ahash,
            tags;
    protected Boolean modify = false;
    public Long id = Long.MAX_VALUE,
                animeId = Long.MAX_VALUE;

    public String
            title       =   "",

            storeDir    = "",
            linkDir     =       "";


    public boolean
        isRead = false;
    public Integer      pageIndex   =   0;

    public boolean
        isContentLink = true;

    public ArrayList<EpisodeItem> episodes;

    public String getTitle() {
        return title;
    }
    public String getStoreDir() {
        return storeDir;
    }
    public String getLinkDir() {
        return linkDir;
    }

    public ArrayList<EpisodeItem> getEpisodes() {
        return episodes;
    }

    public String      animeTitle = "";
    public boolean            isDownloaded = false;

    public String getAhash() {
        return ahash;
    }


    public String getEhash() {
        return ehash;
    }


    public BaseEpisodeItem(String ahash) {
        episodes = new ArrayList<EpisodeItem>();
        this.ahash = ahash;

    }
    /**
     * Computes ehash when forced, or lazily when it is still null and ahash is known; otherwise
     * the existing hash is kept.
     */
    public void makeHash(boolean force) {
        if(force || (this.ehash == null && this.ahash != null)) {
            this.ehash = HashHelper.getEHash2(ahash, linkDir);
        }
    }
    public void clearEpisodes() {
        modify = true;
        episodes.clear();
    }
    public void addEpisode(EpisodeItem element) {
        modify = true;
        episodes.add(element);
    }

    public void setTitle(String a) {
        if (a == null)
            return;
        // After HTML cleanup, any run of whitespace collapses to one space: "Part\n\n 2" becomes
        // "Part 2".
        title = getFromHtml(a).replaceAll("\\s+", " ");
        modify = true;
    }

    /**
     * rehash is read before linkDir changes, so an existing hash is rebuilt only when the link
     * really differs. The first link goes through the null-ehash path instead.
     */
    public void setLinkDir(String a) {
        modify = true;
        boolean rehash = ehash != null && !linkDir.equals(a);
        linkDir = a;
        makeHash(rehash);
    }
    public void setDate(Long a) {
        modify = true;
        date = a;
    }
    /**
     * Defaults to 0 so episodesComparatorByDate has a value to compare unless setDate(null) is
     * called.
     */
    public Long date = 0L;

    public void setStoreDir(String a) {
        modify = true;
        // Umlauts are replaced before GULinks.addPathSlash adds the trailing slash.
        storeDir = escapeFileName(a);
        storeDir = GULinks.addPathSlash(storeDir);
    }

    /**
     * Replaces only lowercase ä, ö and ü with a, o and u; uppercase forms and all other characters
     * are kept, so "Mädchen" becomes "Madchen". A null name throws NullPointerException.
     */
    public static String escapeFileName(String folderNameValue) {
        String replace = folderNameValue.replace('ä', 'a');
        replace = replace.replace('ö', 'o');
        replace = replace.replace('ü', 'u');
        return replace;
    }
    protected String getFromHtml(String a) {
        // Converts with GUString.fromHtmlToString, then GUHtml.unescape, then trims.
        return GUHtml.unescape(GUString.fromHtmlToString(a)).trim();
    }
}
