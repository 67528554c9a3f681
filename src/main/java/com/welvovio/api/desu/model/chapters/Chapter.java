/*
 * Gson-mapped record for one entry of a Chapters list. Its int and float fields keep Java's zero
 * default when the JSON omits them. The two string getters return the stored value through
 * Strings.nonNull rather than the raw field.
 */
package com.welvovio.api.desu.model.chapters;

import defpackage.Strings;

public final class Chapter {

    /**
     * Chapter number kept as a float, unlike ChapterItem, which holds ch as a string.
     */
    private float ch;
    private int date;
    private int id;
    private String status;
    private String title;
    private int views;
    private int vol;

    public final float getCh() {
        return this.ch;
    }

    public final int getDate() {
        return this.date;
    }

    public final int getId() {
        return this.id;
    }

    public final String getStatus() {
        return Strings.nonNull(this.status);
    }

    public final String getTitle() {
        return Strings.nonNull(this.title);
    }

    public final int getViews() {
        return this.views;
    }

    public final int getVol() {
        return this.vol;
    }

    public final void setCh(float ch) {
        this.ch = ch;
    }

    public final void setDate(int date) {
        this.date = date;
    }

    public final void setId(int id) {
        this.id = id;
    }

    /**
     * Stores the argument as given, null included; only getStatus applies Strings.nonNull.
     */
    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setViews(int views) {
        this.views = views;
    }

    public final void setVol(int vol) {
        this.vol = vol;
    }
}
