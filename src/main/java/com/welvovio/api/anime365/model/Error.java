package com.welvovio.api.anime365.model;

/**
 * The error of an Anime365 answer; its message is "" when there is none.
 */
public final class Error {

    private String message;

    public final String getMessage() {
        return message == null ? "" : message;
    }
}
