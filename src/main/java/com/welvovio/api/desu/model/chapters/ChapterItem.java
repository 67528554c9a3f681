/*
 * Gson-mapped summary of a single chapter, used by Chapters for its first and last entries. Every
 * field is a string, and every getter returns it through Strings.nonNull.
 */
package com.welvovio.api.desu.model.chapters;

import defpackage.Strings;

public final class ChapterItem {

    private String ch;
    private String date;
    private String name;
    private String vol;

    public final String getCh() {
        return Strings.nonNull(this.ch);
    }

    public final String getDate() {
        return Strings.nonNull(this.date);
    }

    public final String getName() {
        return Strings.nonNull(this.name);
    }

    public final String getVol() {
        return Strings.nonNull(this.vol);
    }

    /**
     * Setters store null as given; only the getters apply Strings.nonNull.
     */
    public final void setCh(String ch) {
        this.ch = ch;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setVol(String vol) {
        this.vol = vol;
    }

}
