/*
 * Gson-mapped genre entry read into Manga's genres list. id defaults to 0 when absent, and the
 * three string getters return the stored field through Strings.nonNull.
 */
package com.welvovio.api.desu.model.details;

import defpackage.Strings;

public final class Genres {

    private int id;
    private String kind;
    private String russian;
    private String text;

    public final int getId() {
        return this.id;
    }

    public final String getKind() {
        return Strings.nonNull(this.kind);
    }

    public final String getRussian() {
        return Strings.nonNull(this.russian);
    }

    public final String getText() {
        return Strings.nonNull(this.text);
    }

    public final void setId(int id) {
        this.id = id;
    }

    /**
     * Stores the value unchanged, null included.
     */
    public final void setKind(String kind) {
        this.kind = kind;
    }

    public final void setRussian(String russian) {
        this.russian = russian;
    }

    public final void setText(String text) {
        this.text = text;
    }
}
