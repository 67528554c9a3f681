/*
 * Holds one manga chapter's state: its title, date, store and link directories, read progress and
 * an ordered list of PageItem entries. Pages are built from links, image links, mirrors or plain
 * text. Most setters and every page mutator raise the modify flag so a caller can see that the
 * chapter changed. chash is derived from mhash and linkDir through makeHash, and setLinkDir
 * rehashes when the link really changes. Instances are Serializable, but LastReadDt is static and
 * so is shared by all chapters rather than saved with one.
 */
package com.welvovio.nigmax.core.items.manga;

import com.welvovio.nigmax.core.items.helpers.HashHelper;
import com.welvovio.nigmax.core.utils.GUFiles;
import com.welvovio.nigmax.core.utils.GUHtml;
import com.welvovio.nigmax.core.utils.GULinks;
import com.welvovio.nigmax.core.utils.GUString;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for manga chapters
 */
public abstract class BaseChapterItem implements Serializable {
    private boolean isEbook;
    /**
     * Dirty flag raised by the mutators below; nothing in this class ever clears it.
     */
    protected Boolean modify = false;

    public String
            mhash,
            chash,
            tags;

    /**
     * Both ids default to Long.MAX_VALUE as a sentinel rather than 0.
     */
    public Long
            id = Long.MAX_VALUE,
            mangaId = Long.MAX_VALUE;

    public String title = "";

    public Long date = 0L;
    public String storeDir = "";
    public String linkDir = "";
    public boolean isRead = false;

    public Boolean isOldest = false;
    /**
     * Static, so it is shared across every chapter; setRead stamps it with the current time
     * whenever any chapter turns from unread to read.
     */
    public static long LastReadDt;

    /**
     * setRead resets this to 0 when a read chapter is marked unread.
     */
    public Integer pageIndex = 0;
    /**
     * Kept equal to pages.size() only by setPages and clearPages; addPage, addPageWithMirrors and
     * addText grow pages without touching it.
     */
    public int pagesCount = 0;
    public ArrayList<PageItem> pages = new ArrayList<PageItem>();

    public String mangaTitle = "";

    public boolean isDownloaded = false;

    public String getTitle() {
        return title;
    }
    public String getStoreDir() {
        return storeDir;
    }
    public String getLinkDir() {
        return linkDir;
    }
    public ArrayList<PageItem> getPages() {
        return pages;
    }
    public String getMhash() {
        return mhash;
    }
    public String getChash() {
        return chash;
    }

    public BaseChapterItem(String mhash) {
        this.mhash = mhash;
    }

    /**
     * Rehashes when forced, or fills chash in once when it is missing and mhash is known; with
     * obvious false and chash already set, the old hash stays.
     */
    public void makeHash(boolean obvious) {
        if (obvious || (chash == null && mhash != null)) {
            chash = HashHelper.getCHash2(mhash, linkDir);
        }
    }

    protected String getFromHtml(String html) {
        return GUHtml.unescape(GUString.fromHtmlToString(html)).trim();
    }

    public void setTitle(String title) {
        if(title == null) return;
        // getFromHtml strips tags, unescapes entities and trims; any run of whitespace left inside
        // is then collapsed to a single space.
        this.title = getFromHtml(title).replaceAll("\\s+", " ");
        modify = true;
    }

    public void setDate(Long date) {
        modify = true;
        this.date = date;
    }

    public void setStoreDir(String value) {
        modify = true;
        // Transliterated and given a trailing slash, which is the same form getChapterFromList
        // normalizes to before it compares.
        storeDir = GULinks.addPathSlash(escapeFileName(value));
    }

    /**
     * Converting special symbols in translit
     */
    public static String escapeFileName(String str) {
        // Only lowercase ä, ö and ü are mapped; uppercase umlauts and every other character pass
        // through unchanged.
        return
                str
                        .replace('ä', 'a')
                        .replace('ö', 'o')
                        .replace('ü', 'u')
                ;
    }

    public void setLinkDir(String value) {
        modify = true;
        // Evaluated before linkDir is overwritten, so a rehash is forced only when a hash exists
        // and the link differs; otherwise makeHash just fills in a missing chash.
        boolean revalid = this.chash != null && !this.linkDir.equals(value);
        this.linkDir = value;
        makeHash(revalid);
    }

    public void setRead(Boolean newRead) {
        // The modify flag and the timestamp change only on a real transition, so calling
        // setRead(true) again keeps the earlier LastReadDt.
        if (newRead != isRead) {
            modify = true;
            if (newRead)
                LastReadDt = System.currentTimeMillis();
        }
        // Unreading a read chapter rewinds it to the first page.
        if (isRead && !newRead)
            this.pageIndex = 0;
        isRead = newRead;
    }

    public void setPages(String pagesStr) {
        modify = true;
        pages.clear();
        if (pagesStr != null && pagesStr.length() > 0) {
            // Entries are comma-separated, each "link~imageLink"; for example "a~b,c" yields
            // PageItem(a,b) and PageItem(c,""). Parts after a second "~" are dropped, and an entry
            // that splits into no parts is skipped.
            String[] strings = pagesStr.split(",");
            for (int i = 0; i < strings.length; i++) {
                String[] ss = strings[i].split("~");
                if (ss.length == 1) {
                    pages.add(new PageItem(ss[0], ""));
                } else if (ss.length >= 2) {
                    pages.add(new PageItem(ss[0], ss[1]));
                }
            }
        }
        pagesCount = pages.size();
    }

    public void clearPages() {
        modify = true;
        pages.clear();
        pagesCount = 0;
    }

    public void addPage(String link, String imgLink, Integer lFlags) {
        modify = true;

        PageItem p = new PageItem(link, imgLink, lFlags);
        pages.add(p);
    }

    public void addPageWithMirrors(String link, String imgLink, List<String> mirrors, Integer lFlags) {
        modify = true;

        PageItem p = new PageItem(link, imgLink, lFlags);

        // The trailing slash is removed so the mirror joins the extracted path cleanly; for
        // example mirror "m2/" and path "/img/1.jpg" give "m2/img/1.jpg".
        for (String mirror : mirrors) {
            if (mirror.endsWith("/"))
                mirror = mirror.substring(0, mirror.lastIndexOf("/"));

            // each mirror is built from the previous mirrored link
            String imgPath = GULinks.getPath(link);
            if (imgPath != null)
                link = mirror + imgPath;
            else
                link = "";

            String imgPathMini = GULinks.getPath(imgLink);
            if (imgPathMini != null)
                imgLink = mirror + imgPathMini;
            else
                imgLink = "";

            // One setMirrors call is made per mirror, all on the same PageItem.
            p.setMirrors(link, imgLink);
        }

        pages.add(p);
    }

    public void addText(String text) {
        modify = true;
        PageItem p = new PageItem(text);
        pages.add(p);
    }

    /**
     * Deletes the files under storeDir, empties the pages and clears isDownloaded, while linkDir
     * and chash are kept.
     */
    public void remove(long libId) {
        GUFiles.deleteDirectory(new File(storeDir));
        // for this library the archive itself is deleted too
        if (libId == 5376L && isZip()) {
            new File(linkDir).delete();
        }
        clearPages();
        modify = true;
        isDownloaded = false;
    }

    public boolean isZip() {
        String lowerPath = linkDir.toLowerCase();
        // The check is case-insensitive, so "Ch1.CBZ" also counts as an archive.
        return lowerPath.endsWith(".zip") || lowerPath.endsWith(".cbz");
    }

    public boolean isEbook() {
        return isEbook;
    }

    public void setEbook(boolean ebook) {
        isEbook = ebook;
    }

}
