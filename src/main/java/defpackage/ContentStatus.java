package defpackage;

import com.google.gson.annotations.SerializedName;

/**
 * Whether an anime or manga is announced, coming out or out, as Shikimori names it; UNDEFINED where none is given.
 */
public enum ContentStatus {
    @SerializedName("anons") ANONS,
    @SerializedName("ongoing") ONGOING,
    @SerializedName("released") RELEASED,
    @SerializedName("paused") PAUSED,
    @SerializedName("discontinued") DISCONTINUED,
    UNDEFINED
}
