/*
 * Holds a response's data and error, and its getters return a new empty object instead of null.
 */
package com.welvovio.api.anime365.model;

public final class WatchEpisode {

    private WatchData data;
    private Error error;

    public final WatchData getData() {
        // The fallback object isn't stored in the field, so any changes made to it are lost.
        return data == null ? new WatchData() : data;
    }

    public final Error getError() {
        return error == null ? new Error() : error;
    }

    public final void setData(WatchData data) {
        this.data = data;
    }

    public final void setError(Error error) {
        this.error = error;
    }
}
