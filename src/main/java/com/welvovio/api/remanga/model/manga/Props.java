/*
 * Carries paging figures (page, total_items, total_pages) and a list of bookmark types as Gson
 * reads them from JSON, with getBookmarkTypes returning a new empty list whenever the field is
 * null.
 */
package com.welvovio.api.remanga.model.manga;

import com.welvovio.api.remanga.model.info.Bookmark;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class Props {
    @SerializedName("bookmark_types")
    private List<Bookmark> bookmarkTypes;

    private int page;

    @SerializedName("total_items")
    private int totalItems;

    @SerializedName("total_pages")
    private int totalPages;

    /**
     * The fallback list is not stored, so adding to it leaves this object unchanged.
     */
    public List<Bookmark> getBookmarkTypes() {
        return bookmarkTypes == null ? new ArrayList<>() : bookmarkTypes;
    }

    public int getPage() {
        return page;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setBookmarkTypes(List<Bookmark> bookmarkTypes) {
        this.bookmarkTypes = bookmarkTypes;
    }

    /**
     * Stored as given; nothing here ties page to totalPages.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}
