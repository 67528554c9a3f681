package defpackage;

/**
 * The Anime365 sites.
 */
public enum Anime365Server {
    ANIME365
}
