package defpackage;

import com.google.gson.annotations.SerializedName;

/** How many of a filter's values a user picks, and whether a value can be picked as excluded. */
public enum ChoiceMode {
    @SerializedName("single") SINGLE,
    @SerializedName("single_exclude") SINGLE_EXCLUDE,
    @SerializedName("multiple") MULTIPLE,
    @SerializedName("multiple_exclude") MULTIPLE_EXCLUDE
}
