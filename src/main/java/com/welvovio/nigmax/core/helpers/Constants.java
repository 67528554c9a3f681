/*
 * Shared string constants: ANSI escape sequences that color console text, and lowercase file
 * extensions written without a leading dot.
 */
package com.welvovio.nigmax.core.helpers;

public final class Constants {

    private Constants() {}

    /**
     * Printing RESET after a colored string returns the terminal to its default color; the other
     * codes set the foreground color.
     */
    public static final String RESET = "\u001B[0m";
    public static final String RED = "\u001B[31m";
    public static final String GREEN = "\u001B[32m";
    public static final String YELLOW = "\u001B[33m";
    public static final String BLUE = "\u001B[34m";
    public static final String MAGENTA = "\u001B[35m";
    public static final String CYAN = "\u001B[36m";
    public static final String WHITE = "\u001B[37m";

    public static final String JPG_EXTENSION = "jpg";
    public static final String PNG_EXTENSION = "png";
    public static final String GIF_EXTENSION = "gif";
    public static final String CBZ_EXTENSION = "cbz";
    public static final String JSON_EXTENSION = "json";
    public static final String WEBP_EXTENSION = "webp";

}
