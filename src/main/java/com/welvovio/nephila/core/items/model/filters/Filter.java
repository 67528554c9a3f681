/*
 * Describes one filter, read from JSON with Gson field names, and sets how its chosen values are
 * placed into a request path or query string. Fields set name rewriting, delimiters, encoding
 * flags and the choice mode, and each has a default for when the JSON omits it. The values list is
 * filled through addValue, and getValues may re-sort that list in place on every call.
 */
package com.welvovio.nephila.core.items.model.filters;

import com.google.gson.annotations.SerializedName;

import com.welvovio.nigmax.core.items.AlphanumComparator;

import defpackage.ChoiceMode;
import defpackage.FilterType;

import java.util.ArrayList;
import java.util.Collections;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

public class Filter {

    @SerializedName("filter_type")
    public FilterType filterType;
    /**
     * Both the spelling "path_suffix" and the alternate "path_sufix" map to this field.
     */
    @SerializedName(value = "path_suffix", alternate = "path_sufix")
    @Getter
    private String pathSuffix;
    @SerializedName("path_prefix")
    @Getter
    private String pathPrefix;
    @SerializedName("path_name")
    @Getter
    private String pathName;
    @SerializedName("query_name")
    @Getter
    private String queryName;
    @SerializedName("query_exclude_name")
    @Getter
    private String queryExcludeName;
    @Getter
    private String uniq;
    @SerializedName("uniq_group")
    @Getter
    private String uniqGroup;
    @Getter
    @Setter
    private String name;
    @SerializedName("is_active")
    @Getter
    private boolean isActive = true;
    @SerializedName("is_sort_values")
    @Getter
    private boolean isSortValues = false;
    @SerializedName("is_exclude_first_from_sort")
    @Getter
    private boolean isExcludeFirstFromSort = false;
    /**
     * The field can still become null, for example from an explicit JSON null. getChoiceMode then
     * reports SINGLE, but the isSupports checks read the raw field and return false.
     */
    @SerializedName("choice_mode")
    @Setter
    private ChoiceMode choiceMode = ChoiceMode.SINGLE;
    @SerializedName("max_choice")
    @Getter
    private int maxChoice = 999;
    @SerializedName("query_delimiter")
    @Getter
    private String queryDelimiter = ",";
    @SerializedName("concat_query_values")
    @Getter
    private boolean concatQueryValues = true;
    @SerializedName(value = "encode_query_name", alternate = "encode_query_names")
    @Getter
    private boolean encodeQueryName = true;
    @SerializedName("encode_query_values")
    @Getter
    private boolean encodeQueryValues = true;
    @SerializedName("encode_delimiter")
    @Getter
    private boolean encodeDelimiter = true;
    @SerializedName("concat_path_values")
    @Getter
    private boolean concatPathValues = false;
    @SerializedName("path_delimiter")
    @Getter
    private String pathDelimiter = "+";

    private ArrayList<FilterValues> values = new ArrayList<>();

    public Filter() {

    }

    /**
     * Orders two values by getName(), so an "n_v" name takes the place of the plain name, using
     * AlphanumComparator.
     */
    public static int compareByName(FilterValues filterValues, FilterValues other) {
        return AlphanumComparator.compareStrings(filterValues.getName(), other.getName());
    }

    public void addValue(FilterValues filterValues) {
        values.add(filterValues);
    }

    public ChoiceMode getChoiceMode() {
        if (choiceMode == null) {
            return ChoiceMode.SINGLE;
        } else {
            return choiceMode;
        }
    }

    public FilterType getFilterType() {
        return filterType;
    }

    /**
     * Wraps the name in the optional prefix and suffix, skipping each one that is null or empty.
     * For example, prefix "p-", name "x" and suffix "/" give "p-x/".
     */
    public String getPathValue(String name) {
        String result = name;
        if (StringUtils.isNotEmpty(pathPrefix)) {
            result = pathPrefix + name;
        }

        if (StringUtils.isNotEmpty(pathSuffix)) {
            result += pathSuffix;
        }

        return result;
    }

    /**
     * Sorting changes the stored list itself, not a copy. When isExcludeFirstFromSort is set, the
     * first entry is taken out, the rest are sorted, and the entry is put back at index 0. That
     * case needs at least one value, because values.get(0) is read before the sort.
     */
    public ArrayList<FilterValues> getValues() {
        if (isSortValues) {
            FilterValues excludeFirst = null;
            if (isExcludeFirstFromSort) {
                excludeFirst = values.get(0);
                values.remove(0);
            }
            Collections.sort(values, Filter::compareByName);
            if (excludeFirst != null) {
                values.add(0, excludeFirst);
            }
        }

        return values;
    }

    public boolean isEncodeQueryValues() {
        return encodeQueryValues;
    }

    public boolean isEncodeDelimiter() {
        return encodeDelimiter;
    }

    public boolean isConcatPathValues() {
        return concatPathValues;
    }

    public boolean isConcatQueryValues() {
        return concatQueryValues;
    }

    /**
     * Only the two exclude modes allow excluding a value, and only the two MULTIPLE modes allow
     * several choices. MULTIPLE_EXCLUDE counts for both.
     */
    public boolean isSupportsExcludeChoice() {
        return choiceMode == ChoiceMode.SINGLE_EXCLUDE || choiceMode == ChoiceMode.MULTIPLE_EXCLUDE;
    }

    public boolean isSupportsMultipleChoice() {
        return choiceMode == ChoiceMode.MULTIPLE || choiceMode == ChoiceMode.MULTIPLE_EXCLUDE;
    }

    public boolean isEncodeQueryName() {
        return encodeQueryName;
    }
}
