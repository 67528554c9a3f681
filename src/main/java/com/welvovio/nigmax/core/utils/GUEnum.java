package com.welvovio.nigmax.core.utils;

/**
 * Enum constants from their stored form.
 */
public class GUEnum {

    /** The constant at that index; null or an index out of range gives the first constant. */
    public static <T extends Enum<T>> T get(Class<T> cls, Integer index) {
        T[] values = cls.getEnumConstants();
        return index != null && index >= 0 && index < values.length ? values[index] : values[0];
    }

    /** The constant of that name, or null for null or an unknown name. */
    public static <T extends Enum<T>> T valueOf(Class<T> cls, String name) {
        for (T value : cls.getEnumConstants()) {
            if (value.name().equals(name)) return value;
        }
        return null;
    }
}
