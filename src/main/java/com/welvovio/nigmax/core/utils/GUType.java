/*
 * Turns throwables into readable messages, maps named languages to short codes in a fixed list,
 * and parses strings into long, int or boolean with a fallback value. The message helpers try the
 * localized message first, then the plain message, then the exception's own text, and can also
 * print the stack trace. The parsers return the caller's default instead of throwing when given
 * null. The list is built once when the class loads and is shared package-wide. None of these
 * helpers needs to be called in a set order.
 */
package com.welvovio.nigmax.core.utils;

import java.util.ArrayList;

public class GUType {
    /**
     * Same as the two-argument form, but it never prints a stack trace.
     */
    public static String getErrorMessageSafe(Throwable e) {
        return getErrorMessageSafe(e, false);
    }

    /**
     * Always returns a non-empty string. A null exception gives a fixed notice, and blank messages
     * fall through to "Unknown error of class: " plus e.toString(), which holds the class name.
     * With writeToErr set, the stack trace is also printed to standard error before the result is
     * returned.
     */
    public static String getErrorMessageSafe(Throwable e, boolean writeToErr) {
        if (e == null) {
            return "Exception is null!";
        }

        String error = e.getLocalizedMessage();
        // Blank here means null or whitespace only, using GUString.isEmpty, so a message made only
        // of spaces also triggers the next fallback.
        if (GUString.isEmpty(error)) {
            error = e.getMessage();
        }
        if (GUString.isEmpty(error)) {
            error = "Unknown error of class: " + e.toString();
        }

        if (writeToErr) {
            e.printStackTrace();
        }

        return error;
    }

    /**
     * Holds one pair: a lowercase language name, sometimes with a region in parentheses, and its
     * short code. Both fields are package-private and can still be changed after construction.
     */
    static class LangCode {
        String langs;
        String code;

        public LangCode(String langs, String code) {
            this.langs = langs;
            this.code = code;
        }
    }

    /**
     * Anonymous ArrayList subclass filled by an instance initializer when the class loads. It is
     * static, package-private and mutable, so anything in the package can change it for all
     * callers.
     */
    static final ArrayList<LangCode> LangsCodes = new ArrayList<LangCode>() {
        // The anonymous subclass inherits Serializable from ArrayList, so it declares its own
        // serial version id.
        private static final long serialVersionUID = -5499286909957208448L;

        {
            add(new LangCode("afrikaans", "af"));
            add(new LangCode("albanian", "sq"));
            add(new LangCode("basque", "eu"));
            add(new LangCode("belarusian", "be"));
            add(new LangCode("bulgarian", "bg"));
            add(new LangCode("catalan", "ca"));
            // Some names carry a region in parentheses, and their codes join the base code and
            // region with a hyphen, in lowercase.
            add(new LangCode("chinese (simplified)", "zh-cn"));
            add(new LangCode("chinese (traditional)", "zh-tw"));
            add(new LangCode("croatian", "hr"));
            add(new LangCode("czech", "cs"));
            add(new LangCode("danish", "da"));
            add(new LangCode("dutch", "nl"));
            // A plain language and its regional variants are kept as separate entries, such as
            // "dutch" with "nl" next to "dutch (belgium)" with "nl-be".
            add(new LangCode("dutch (belgium)", "nl-be"));
            add(new LangCode("dutch (netherlands)", "nl-nl"));
            add(new LangCode("english", "en"));
            add(new LangCode("english (australia)", "en-au"));
            add(new LangCode("english (belize)", "en-bz"));
            add(new LangCode("english (canada)", "en-ca"));
            add(new LangCode("english (ireland)", "en-ie"));
            add(new LangCode("english (jamaica)", "en-jm"));
            add(new LangCode("english (new zealand)", "en-nz"));
            add(new LangCode("english (phillipines)", "en-ph"));
            add(new LangCode("english (south africa)", "en-za"));
            add(new LangCode("english (trinidad)", "en-tt"));
            add(new LangCode("english (united kingdom)", "en-gb"));
            add(new LangCode("english (united states)", "en-us"));
            add(new LangCode("english (zimbabwe)", "en-zw"));
            add(new LangCode("estonian", "et"));
            add(new LangCode("faeroese", "fo"));
            add(new LangCode("finnish", "fi"));
            add(new LangCode("french", "fr"));
            add(new LangCode("french (belgium)", "fr-be"));
            add(new LangCode("french (canada)", "fr-ca"));
            add(new LangCode("french (france)", "fr-fr"));
            add(new LangCode("french (luxembourg)", "fr-lu"));
            add(new LangCode("french (monaco)", "fr-mc"));
            add(new LangCode("french (switzerland)", "fr-ch"));
            add(new LangCode("galician", "gl"));
            add(new LangCode("gaelic", "gd"));
            add(new LangCode("german", "de"));
            add(new LangCode("german (austria)", "de-at"));
            add(new LangCode("german (germany)", "de-de"));
            add(new LangCode("german (liechtenstein)", "de-li"));
            add(new LangCode("german (luxembourg)", "de-lu"));
            add(new LangCode("german (switzerland)", "de-ch"));
            add(new LangCode("greek", "el"));
            // Not every code has two letters; this one has three.
            add(new LangCode("hawaiian", "haw"));
            add(new LangCode("hungarian", "hu"));
            add(new LangCode("icelandic", "is"));
            add(new LangCode("indonesian", "in"));
            add(new LangCode("irish", "ga"));
            add(new LangCode("italian", "it"));
            add(new LangCode("italian (italy)", "it-it"));
            add(new LangCode("italian (switzerland)", "it-ch"));
            add(new LangCode("japanese", "ja"));
            add(new LangCode("korean", "ko"));
            add(new LangCode("macedonian", "mk"));
            add(new LangCode("norwegian", "no"));
            add(new LangCode("polish", "pl"));
            add(new LangCode("portuguese", "pt"));
            add(new LangCode("portuguese (brazil)", "pt-br"));
            add(new LangCode("portuguese (portugal)", "pt-pt"));
            add(new LangCode("romanian", "ro"));
            add(new LangCode("romanian (moldova)", "ro-mo"));
            add(new LangCode("romanian (romania)", "ro-ro"));
            add(new LangCode("russian", "ru"));
            add(new LangCode("russian (moldova)", "ru-mo"));
            add(new LangCode("russian (russia)", "ru-ru"));
            add(new LangCode("serbian", "sr"));
            add(new LangCode("slovak", "sk"));
            add(new LangCode("slovenian", "sl"));
            add(new LangCode("spanish", "es"));
            add(new LangCode("spanish (argentina)", "es-ar"));
            add(new LangCode("spanish (bolivia)", "es-bo"));
            add(new LangCode("spanish (chile)", "es-cl"));
            add(new LangCode("spanish (colombia)", "es-co"));
            add(new LangCode("spanish (costa rica)", "es-cr"));
            add(new LangCode("spanish (dominican republic)", "es-do"));
            add(new LangCode("spanish (ecuador)", "es-ec"));
            add(new LangCode("spanish (el salvador)", "es-sv"));
            add(new LangCode("spanish (guatemala)", "es-gt"));
            add(new LangCode("spanish (honduras)", "es-hn"));
            add(new LangCode("spanish (mexico)", "es-mx"));
            add(new LangCode("spanish (nicaragua)", "es-ni"));
            add(new LangCode("spanish (panama)", "es-pa"));
            add(new LangCode("spanish (paraguay)", "es-py"));
            add(new LangCode("spanish (peru)", "es-pe"));
            add(new LangCode("spanish (puerto rico)", "es-pr"));
            add(new LangCode("spanish (spain)", "es-es"));
            add(new LangCode("spanish (uruguay)", "es-uy"));
            add(new LangCode("spanish (venezuela)", "es-ve"));
            add(new LangCode("swedish", "sv"));
            add(new LangCode("swedish (finland)", "sv-fi"));
            add(new LangCode("swedish (sweden)", "sv-se"));
            add(new LangCode("turkish", "tr"));
            add(new LangCode("ukranian", "uk"));
        }
    };

    /**
     * Returns def for null or for text Long.parseLong rejects, such as "12a", "" or " 5", because
     * spaces are not trimmed. "-7" gives -7.
     */
    public static long getLongDef(String s, long def)
    {
        if (s == null) return def;
        try
        {
            return Long.parseLong(s);
        }
        catch (NumberFormatException e)
        {
            return def;
        }
    }
    
    /**
     * Returns def for null, for text that is not a number, and for values outside the int range
     * such as "3000000000", since parseInt throws NumberFormatException for all of these. "42"
     * gives 42.
     */
    public static int getIntDef(String s, int def)
    {
        if (s == null) return def;
        try
        {
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {
            return def;
        }
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case and false for every other
     * non-null string, so def is returned only when s is null.
     */
    public static boolean getBoolDef(String s, boolean def)
    {
        if (s == null) return def;
        try
        {
            return Boolean.parseBoolean(s);
        }
        catch (NumberFormatException e)
        {
            return def;
        }
    }
}
