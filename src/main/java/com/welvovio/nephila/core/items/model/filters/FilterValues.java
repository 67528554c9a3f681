/*
 * Represents one selectable value of a filter, read from JSON with Gson names or built with the
 * constructors. getName and getValue choose between the plain fields, the combined "n_v" field and
 * the exclude variants, depending on the exclude flag. Static helpers turn selected values into
 * enum constants, and equals and hashCode use the same three fields: name, value and excludeValue.
 */
package com.welvovio.nephila.core.items.model.filters;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;

public class FilterValues {

    public String name;
    public String value;
    @Getter
    public String color;
    @SerializedName(value = "exclude_value", alternate = "ex_vl")
    @Getter
    @Setter
    public String excludeValue;
    @SerializedName(value = "exclude_suffix", alternate = "ex_sfx")
    @Getter
    @Setter
    public String excludeSuffix;
    @SerializedName(value = "exclude_prefix", alternate = "ex_prfx")
    @Getter
    @Setter
    public String excludePrefix;
    /**
     * When set, this one string serves as both the name and the included value.
     */
    @SerializedName("n_v")
    public String nameAndValue;
    @SerializedName("activate_section")
    public String activateSection;
    @SerializedName("value_get")
    public String getValue;
    @SerializedName("value_form")
    public String formValue;
    @SerializedName("value_path")
    public String pathValue;
    @Expose
    private boolean isExclude;
    @Expose
    private boolean isInclude;
    @Expose
    private boolean isDisabled = false;
    @Setter
    @SerializedName("is_encode")
    private boolean isEncode = true;

    public FilterValues(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public FilterValues(String name, String value, String excludeValue) {
        this.name = name;
        this.value = value;
        this.excludeValue = excludeValue;
    }

    /**
     * Reads only the first entry's getValue(), upper-cased, as an enum constant name. It returns
     * defaultValue for a null list, a null value or a name with no matching constant, because
     * EnumUtils.getEnum then gives null and Optional.map turns that into empty.
     */
    public static <E extends Enum<E>> E getEnumValue(List<FilterValues> filterValues, Class<E> enumClass, E defaultValue) {
        return Optional.ofNullable(filterValues)
                .map(v -> v.get(0).getValue())
                .map(s -> EnumUtils.getEnum(enumClass, s.toUpperCase()))
                .orElse(defaultValue);
    }

    /**
     * A null list gives null rather than an empty list. Each entry without a matching constant
     * becomes a null element, so the result stays as long as the input.
     */
    public static <E extends Enum<E>> List<E> getEnumValues(List<FilterValues> filterValues, Class<E> enumClass) {
        return Optional.ofNullable(filterValues)
                .map(v -> v.stream()
                        .map(FilterValues::getValue)
                        .map(s -> EnumUtils.getEnum(enumClass, s.toUpperCase()))
                        .collect(Collectors.toList()))
                .orElse(null);
    }

    public String getActivateSection() {
        return activateSection;
    }

    /**
     * Only a null nameAndValue falls back to name, so an empty "n_v" string is still returned as
     * the name.
     */
    public String getName() {
        if (nameAndValue == null) {
            return name;
        } else {
            return nameAndValue;
        }
    }

    /**
     * Without the exclude flag, a non-empty "n_v" wins over value. With the flag, a non-empty
     * excludeValue is returned as is; otherwise value is wrapped in the exclude prefix and suffix.
     * For example, value "42" with prefix "-" gives "-42".
     */
    public String getValue() {
        if (StringUtils.isNotEmpty(nameAndValue) && !isExclude) {
            return nameAndValue;
        } else if (isExclude) {
            if (StringUtils.isNotEmpty(excludeValue)) {
                return excludeValue;
            } else {
                String result = value;
                if (StringUtils.isNotEmpty(excludePrefix)) {
                    result = excludePrefix + result;
                }

                if (StringUtils.isNotEmpty(excludeSuffix)) {
                    result += excludeSuffix;
                }

                return result;
            }
        } else {
            return value;
        }
    }

    public boolean isExclude() {
        return isExclude;
    }

    public void setExclude(boolean value) {
        isExclude = value;
    }

    public boolean isInclude() {
        return isInclude;
    }

    public void setInclude(boolean value) {
        isInclude = value;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public void setDisabled(boolean value) {
        isDisabled = value;
    }

    public boolean isEncode() {
        return isEncode;
    }

    /**
     * Subclass instances can be equal to base instances because the check uses isAssignableFrom.
     * The flags and the "n_v" field take no part in equality.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!FilterValues.class.isAssignableFrom(obj.getClass())) {
            return false;
        }
        FilterValues other = (FilterValues) obj;
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        if (!Objects.equals(this.value, other.value)) {
            return false;
        }
        // The checks from here to the end amount to a null-safe equality test on excludeValue: one
        // null and one non-null are unequal, and two nulls are equal.
        if ((this.excludeValue == null && other.excludeValue != null) || (this.excludeValue != null && other.excludeValue == null)) {
            return false;
        }
        if (this.excludeValue != null && other.excludeValue != null) {
            return this.excludeValue.equals(other.excludeValue);
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects give equal hashes.
        int hash = 3;
        hash = 53 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 53 * hash + (this.value != null ? this.value.hashCode() : 0);
        hash = 53 * hash + (this.excludeValue != null ? this.excludeValue.hashCode() : 0);
        return hash;
    }
}
