package defpackage;

import com.google.gson.annotations.SerializedName;

/**
 * The kind of an anime or manga as Shikimori names it; UNDEFINED where none is given.
 */
public enum ContentKind {
    @SerializedName("tv") TV,
    @SerializedName("movie") MOVIE,
    @SerializedName("ova") OVA,
    @SerializedName("ona") ONA,
    @SerializedName("special") SPECIAL,
    @SerializedName("music") MUSIC,
    @SerializedName("manga") MANGA,
    @SerializedName("manhwa") MANHWA,
    @SerializedName("manhua") MANHUA,
    @SerializedName("light_novel") LIGHT_NOVEL,
    @SerializedName("novel") NOVEL,
    @SerializedName("one_shot") ONE_SHOT,
    @SerializedName("doujin") DOUJIN,
    UNDEFINED
}
