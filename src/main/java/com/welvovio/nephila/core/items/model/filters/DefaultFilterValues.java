/*
 * Holds default path and query parameter maps, and hands out a fresh empty map whenever a map is
 * unset.
 */
package com.welvovio.nephila.core.items.model.filters;

import java.util.HashMap;
import java.util.Map;

public class DefaultFilterValues {

    private Map<String, String> path;
    private Map<String, String> query;

    public Map<String, String> getPath() {
        // The empty map is new on every call and is not stored, so entries put into it are lost.
        if (path == null) {
            return new HashMap<>();
        } else {
            return path;
        }
    }

    public Map<String, String> getQuery() {
        if (query == null) {
            return new HashMap<>();
        } else {
            return query;
        }
    }

}
