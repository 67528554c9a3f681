package defpackage;

/**
 * Tells whether a text has Cyrillic letters, so that a Russian name is shown only where there is one.
 */
public final class CyrillicChecker {

    private CyrillicChecker() {
    }

    public static boolean hasText(String text) {
        return text != null && text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.CYRILLIC);
    }
}
