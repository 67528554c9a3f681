/*
 * Gson-mapped chapter block of a manga. The JSON key list fills the chapter list, and count is a
 * plain int. The object getters never return null but substitute a fresh default.
 */
package com.welvovio.api.desu.model.chapters;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class Chapters {

    @SerializedName(
            value = "list"
    )
    private List<Chapter> chapters;

    private int count;
    private ChapterItem first;
    private ChapterItem last;

    /**
     * The substituted empty list is not stored, so items added to it are lost; call setChapters to
     * keep changes.
     */
    public final List<Chapter> getChapters() {
        return this.chapters == null ? new ArrayList<Chapter>() : this.chapters;
    }

    public final int getCount() {
        return this.count;
    }

    public final ChapterItem getFirst() {
        return this.first == null ? new ChapterItem() : this.first;
    }

    public final ChapterItem getLast() {
        return this.last == null ? new ChapterItem() : this.last;
    }

    public final void setChapters(List<Chapter> chapters) {
        this.chapters = chapters;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setFirst(ChapterItem first) {
        this.first = first;
    }

    public final void setLast(ChapterItem last) {
        this.last = last;
    }
}
