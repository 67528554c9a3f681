package defpackage;

/**
 * The outside services whose accounts the app keeps.
 */
public enum ServerType {
    ANIME365
}
