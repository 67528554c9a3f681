package com.welvovio.apps.anilabx3.exceptions;

/**
 * A parser's own error message about a page it could not read.
 */
public class NephilaParseException extends Exception {
    public NephilaParseException(String message) {
        super(message);
    }
}
