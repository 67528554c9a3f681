/*
 * Holds a manga's metadata, genres, tags and its chapter list, with subclasses creating the
 * concrete chapter objects. Text setters pass raw HTML through BasicParser.htmlToText, and most
 * setters raise the protected modify flag. setMangaLink stores the link and derives mhash from it.
 * Static helpers parse comma-separated genre indices into MangaGenre values and find a chapter by
 * link or store directory. Two comparators order chapters either by date or by title.
 */
package com.welvovio.nigmax.core.items.manga;

import com.welvovio.nigmax.core.items.AlphanumComparator;
import com.welvovio.nigmax.core.items.helpers.HashHelper;
import com.welvovio.nigmax.core.parser.BasicParser;
import com.welvovio.nigmax.core.utils.GUEnum;
import com.welvovio.nigmax.core.utils.GUFiles;
import com.welvovio.nigmax.core.utils.GULinks;
import com.welvovio.nigmax.core.utils.GUString;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Class for store manga info
 */
public abstract class BaseMangaItem {

    @SuppressWarnings("unused")
    private static final String TAG = "BaseMangaItem";

    public enum MangaContentType {
        unknown,
        manga,
        manhwa,
        manhua,
        comics,
        webcomics,
        light_novels,
        doujinshi,
        hentai,
        yaoi
    }

    public enum MangaStatusKind {
        unknown,
        ongoing,
        complete,
        single,
        licensed,
        empty
    }

    /**
     * A proxy for store the various properties of the manga
     */
    public long id = Long.MAX_VALUE;
    public String ParserTitle = "";
    public String Tag = "";
    /**
     * Raised by the setters and addGenre; nothing in this class clears it.
     */
    protected boolean modify = false;
    public long parserId;
    public String parserUri;

    public String Title = "";
    public String AdditionalTitle = "";
    public String Author = "";
    public String Description = "";
    public String Directory = "";
    public String ImageLink = "";
    /**
     * Unlike most of the strings here it has no default, so it stays null until it is assigned.
     */
    public String ChaptersFromPageLink;
    /**
     * Assigned through setMangaLink, which also keeps mhash derived from it.
     */
    protected String MangaLink = "";
    public String Uniq = "";
    public long StartDate = 0;
    public long LastUpdate = 0;
    public int Mature = 0;
    public int Rating = 0;
    protected MangaStatusKind Status = MangaStatusKind.unknown;
    protected MangaContentType ContentType = MangaContentType.unknown;
    public boolean ReadIsRightToLeft = true;

    public ArrayList<MangaGenre> GenreList = new ArrayList<>();
    public ArrayList<String> Tags = new ArrayList<>();
    /**
     * Kept in insertion order until sortChapters reorders it by date; chapter lookups scan it
     * linearly.
     */
    public ArrayList<BaseChapterItem> Chapters = new ArrayList<>();

    public int newChapterCount = 0;
    public String mhash;

    /**
     * Subclasses return a new chapter of their own concrete type.
     */
    public abstract BaseChapterItem createChapterItem();

    public String getTitle() {
        return Title;
    }

    public String getAdditionalTitle() {
        return AdditionalTitle;
    }

    public String getUniq() {
        return Uniq;
    }

    public String getMhash() {
        return mhash;
    }

    public String getAuthor() {
        return Author;
    }

    public String getDescription() {
        return Description;
    }

    public String getDirectory() {
        return Directory;
    }

    public String getImageLink() {
        return ImageLink;
    }

    public String getChaptersFromPageLink() {
        return ChaptersFromPageLink;
    }

    public String getMangaLink() {
        return MangaLink;
    }

    public int getMature() {
        return Mature;
    }

    public int getRating() {
        return Rating;
    }

    public MangaStatusKind getStatus() {
        return Status;
    }

    public MangaContentType getContentType() {
        return ContentType;
    }

    public boolean isReadIsRightToLeft() {
        return ReadIsRightToLeft;
    }

    public ArrayList<MangaGenre> getGenreList() {
        return GenreList;
    }

    public ArrayList<BaseChapterItem> getChapters() {
        return Chapters;
    }

    public ArrayList<String> getTags() {
        return Tags;
    }

    /**
     * Uses BasicParser.htmlToText, unlike the chapter's getFromHtml, which unescapes and trims on
     * its own.
     */
    protected String getFromHtml(String html) {
        return BasicParser.htmlToText(html);
    }

    /**
     * Set new value
     *
     * @param value title
     */
    public void setTitle(String value) {
        if (value == null) return;
        Title =  getFromHtml(value);
        modify = true;
    }

    /**
     * Set new value
     *
     * @param value author
     */
    public void setAuthor(String value) {
        if (value == null) return;
        Author = getFromHtml(value);

        // The raw input is tested for "(", but GUString.removeBraces is applied to the converted
        // text, and the result is then trimmed.
        if (value.contains("(")) {
            Author = GUString.removeBraces(Author, true).trim();
        }
        modify = true;
    }

    public void setDescription(String value) {
        if (value == null) return;
        Description = getFromHtml(value);
        modify = true;
    }

    /**
     * Set new value
     *
     * @param value image
     */
    public void setImageLink(String value) {
        ImageLink = value;
        modify = true;
    }

    /**
     * Set new value
     *
     * @param value link
     */
    public void setMangaLink(String value) {
        // Rehashes only when no hash exists yet or the link changes; the comparison runs before
        // MangaLink is replaced, so it still sees the old link.
        if (mhash == null || !MangaLink.equals(value)) {
            mhash = HashHelper.getMHash2(value);
        }
        MangaLink = value;
        modify = true;
    }

    /**
     * Set new value
     *
     * @param value unique identifier
     */
    public void setUniq(String value) {
        Uniq = value;
        modify = true;
    }

    /**
     * Set new value
     *
     * @param value date
     */
    public void setStartDate(Long value) {
        StartDate = value;
        modify = true;
    }

    /**
     * Set new value
     *
     * @param value date
     */
    public void setLastUpdate(Long value) {
        LastUpdate = value;
        modify = true;
    }

    /**
     * Set new value
     *
     * @param value rates
     */
    public void setRating(Integer value) {
        Rating = value;
        modify = true;
    }

    /**
     * Set new value
     *
     * @param value status
     */
    public void setStatus(Integer value) {
        Status = GUEnum.get(MangaStatusKind.class, value);
        modify = true;
    }

    public void setStatus(MangaStatusKind value) {
        Status = value;
        modify = true;
    }

    public void setContentType(Integer value) {
        ContentType = GUEnum.get(MangaContentType.class, value);
        modify = true;
    }

    public void setContentType(MangaContentType value) {
        ContentType = value;
        modify = true;
    }

    public void setReadingIsRightToLeft(Boolean value) {
        ReadIsRightToLeft = value;
        modify = true;
    }

    /**
     * Set new value
     *
     * @param value genre
     */
    public void setGenreLine(String value) {
        setGenresListFromStr(GenreList, value);
        modify = true;

    }

    /**
     * Set new value
     *
     * @param value genre
     */
    public void setTagsLine(String value) {
        // Replaces rather than merges: each comma-separated piece is added as-is, with no trimming
        // or deduplication, so "a, b,a" stores "a", " b" and "a".
        Tags.clear();
        String[] strings = value.split(",");
        for (String string : strings) {
            Tags.add(string);
        }
        modify = true;

    }

    /**
     * Clears the target first and then adds each parsed genre once; for example "3,x,3,1" yields
     * only the genres at indices 3 and 1.
     */
    public static void setGenresListFromStr(ArrayList<MangaGenre> genreList, String src) {
        genreList.clear();
        String[] strings = src.split(",");
        for (int i=0; i < strings.length; i++) {
            MangaGenre g = getMangaGenreFromString(strings[i]);
            if (g == null) continue;
            if (!genreList.contains(g))
                genreList.add(g);
        }
    }

    public void addGenre(MangaGenre genre) {
        // Null and duplicate genres (matched by equals through indexOf) are ignored, and modify
        // stays unchanged.
        if(genre == null || (GenreList.indexOf(genre) >= 0)) return;
        GenreList.add(genre);
        modify = true;
    }

    /**
     * Deletes only the Directory on disk; the chapters and metadata in memory are left as they
     * are.
     */
    public void Remove() {
        GUFiles.deleteDirectory(new File(Directory));
    }

    /**
     * Retrieves the chapter card by its link or store directory
     *
     * @param parse    not used
     * @param linkDir  chapter link
     * @param storeDir chapter store directory
     * @return - chapter card
     */
    public BaseChapterItem getChapterBy(String parse, String linkDir, String storeDir) {
        return getChapterFromList(Chapters, linkDir, storeDir);
    }

    public static BaseChapterItem getChapterFromList(ArrayList<BaseChapterItem> where, String linkDir, String storeDir) {
        // Gives storeDir a trailing slash, the same form setStoreDir stores, before comparing.
        storeDir = GULinks.addPathSlash(storeDir);
        for (int i = 0; i < where.size(); i++) {
            BaseChapterItem c = where.get(i);
            // The first chapter matching either the link or the store directory wins; the result
            // is null when none match, including for an empty list.
            if (c.linkDir.equals(linkDir) || c.storeDir.equals(storeDir)) {
                return c;
            }
        }
        return null;
    }

    public static final Comparator<BaseChapterItem> chaptersComparatorByDate = new Comparator<BaseChapterItem>() {
        @Override
        public int compare(BaseChapterItem first, BaseChapterItem second) {
            // Orders by the Long date, oldest first; a null date on either chapter throws a
            // NullPointerException.
            return first.date.compareTo(second.date);
        }
    };

    public void sortChapters() {
        // Sorts in place, and Collections.sort is stable, so chapters with equal dates keep their
        // relative order.
        Collections.sort(Chapters, chaptersComparatorByDate);
    }

    public static MangaGenre getMangaGenreFromString(String value) {
        // Trimming lets " 7 " parse as 7, which is a position in MangaGenre.values(), so genres
        // depend on declaration order; non-numeric or out-of-range input returns null.
        value = value.toLowerCase().trim();
        MangaGenre mg = null;
        try {
            int index = Integer.parseInt(value);
            if (index >= 0 && index < MangaGenre.values().length) {
                mg = MangaGenre.values()[index];
            }
        } catch (NumberFormatException ignored) {
        }
        return mg;
    }

    /**
     * Orders chapters by title through AlphanumComparator.compareStrings instead of by date.
     */
    public static final Comparator<BaseChapterItem> chaptersComparatorByNature = new Comparator<BaseChapterItem>() {
        @Override
        public int compare(BaseChapterItem first, BaseChapterItem second) {
            return AlphanumComparator.compareStrings(first.title, second.title);
        }
    };
}
