/*
 * Holds a received manga list and its page navigation data, filled from JSON by Gson. Getters
 * never return null.
 */
package com.welvovio.api.desu.model.list;

import com.welvovio.api.desu.model.details.MangaSimple;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that represents information about the
 * received list of manga
 */
@SuppressWarnings("unused")
public final class MangaList {

    @SerializedName("response")
    private List<MangaSimple> mangaList;
    private PageNavParams pageNavParams;

    public final List<MangaSimple> getMangaList() {
        // When the field is null, each call returns a new empty list that is not stored, so items
        // added to it are lost.
        return mangaList == null ? new ArrayList<>() : mangaList;
    }
    public final void setMangaList(List<MangaSimple> mangaList) {
        this.mangaList = mangaList;
    }

    public final PageNavParams getPageNavParams() {
        // A missing value yields a fresh, unsaved PageNavParams on every call.
        return pageNavParams == null ? new PageNavParams() : pageNavParams;
    }
    public final void setPageNavParams(PageNavParams pageNavParams)
    {
        this.pageNavParams = pageNavParams;
    }

}
