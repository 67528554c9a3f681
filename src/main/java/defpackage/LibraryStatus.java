package defpackage;

import com.google.gson.annotations.SerializedName;

/**
 * The lists of a user's library on Shikimori. The lower-case name is the status the server uses.
 */
public enum LibraryStatus {
    @SerializedName("planned") PLANNED,
    @SerializedName("watching") WATCHING,
    @SerializedName("completed") COMPLETED,
    @SerializedName("rewatching") REWATCHING,
    @SerializedName("on_hold") ON_HOLD,
    @SerializedName("dropped") DROPPED
}
