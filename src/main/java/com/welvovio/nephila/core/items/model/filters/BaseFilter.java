/*
 * Builds a request filter from one JSON object: a link, a request type, a sorted name/value map
 * and an optional list of form-data entries. The static createFilters methods find that object
 * under a key in a parent object and return null when it cannot be built, so callers must check
 * for null. After construction the map is never null, but formData is null whenever "form_data" is
 * missing.
 */
package com.welvovio.nephila.core.items.model.filters;

import com.welvovio.nigmax.core.items.helpers.JSONHelper;

import defpackage.FormData;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import lombok.Getter;
import lombok.Setter;

import org.json2.JSONArray;
import org.json2.JSONException;
import org.json2.JSONObject;

@Getter
public class BaseFilter {

    private String filterLink;
    @Setter
    private String requestType;
    private TreeMap<String, String> filters;
    private List<FormData.Entry> formData;

    public BaseFilter(JSONObject fObject, boolean alphabeticalOrder) {
        filterLink = JSONHelper.getStringSafe(fObject, "link");
        requestType = JSONHelper.getStringOrDefault(fObject, "GET", "query_type", "method");

        // If the helper yields null, the map falls back to an empty TreeMap, so callers can
        // iterate filters without a null check.
        filters = JSONHelper.getNameValueMap(fObject, "filters", "n_v", "name", "value", alphabeticalOrder, true);
        if (filters == null) {
            filters = new TreeMap<>();
        }

        JSONObject fd = JSONHelper.getObjectSafe(fObject, "form_data");
        // formData is created only when "form_data" exists, so null means the key was absent and
        // an empty list means the object had no names.
        if (fd != null) {
            formData = new ArrayList<>();
            JSONArray nList = fd.names();
            // An empty "form_data" has no names: the list stays empty.
            for (int i = 0; nList != null && i < nList.length(); i++) {
                String name = nList.getString(i);
                Object nFrom = fd.opt(name);
                // Values that are neither strings nor JSON objects, such as numbers or arrays, are
                // skipped silently.
                if (nFrom instanceof String) {
                    formData.add(new FormData.Entry(name, (String) nFrom));
                } else if (nFrom instanceof JSONObject) {
                    formData.add(new FormData.Entry(name, (JSONObject) nFrom));
                }
            }
        }
    }

    public static BaseFilter createFilters(JSONObject root, String key) {
        return createFilters(root, key, false);
    }

    /**
     * Returns null for a null root or a missing key, and also when parsing throws JSONException,
     * which is printed rather than passed up.
     */
    public static BaseFilter createFilters(JSONObject root, String key, boolean alphabeticalOrder) {
        if (root == null) {
            return null;
        }

        try {
            JSONObject fObject = JSONHelper.getObjectSafe(root, key);
            if (fObject == null) {
                return null;
            }

            return new BaseFilter(fObject, alphabeticalOrder);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setFormData(List<FormData.Entry> formData) {
        this.formData = formData;
    }
}
