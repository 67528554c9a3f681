package defpackage;

/**
 * The site a sign-in, a character or a person comes from.
 */
public enum CharacterSource {
    SHIKIMORI
}
