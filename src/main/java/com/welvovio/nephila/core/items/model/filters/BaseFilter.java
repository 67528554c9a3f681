package com.welvovio.nephila.core.items.model.filters;

import defpackage.FormData;
import defpackage.JsonArray;
import defpackage.JsonObject;
import defpackage.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import lombok.Getter;
import lombok.Setter;

import org.json2.JSONException;

@Getter
public class BaseFilter {

    private String filterLink;
    @Setter
    private String requestType;
    private TreeMap<String, String> filters;
    private List<FormData.Entry> formData;

    public BaseFilter(JsonObject fObject, boolean alphabeticalOrder) {
        filterLink = JsonUtils.getString(fObject, "link");
        requestType = JsonUtils.getStringOrDefault(fObject, "GET", "query_type", "method");

        filters = JsonUtils.getNameValueMap(fObject, "filters", "n_v", "name", "value", alphabeticalOrder, true);
        // An empty map replaces null, so callers can read filters without a null check.
        if (filters == null) {
            filters = new TreeMap<>();
        }

        JsonObject fd = JsonUtils.getJsonObject(fObject, "form_data");
        // formData stays null when "form_data" is absent, unlike filters, which become an empty
        // map.
        if (fd != null) {
            formData = new ArrayList<>();
            JsonArray nList = fd.names();
            for (int i = 0; i < nList.length(); i++) {
                String name = nList.getString(i);
                Object nFrom = fd.opt(name);
                // Only string and object entries are kept. Numbers, booleans, arrays and nulls are
                // skipped without notice.
                if (nFrom instanceof String) {
                    formData.add(new FormData.Entry(name, (String) nFrom));
                } else if (nFrom instanceof JsonObject) {
                    formData.add(new FormData.Entry(name, (JsonObject) nFrom));
                }
            }
        }
    }

    public static BaseFilter createFilters(JsonObject root, String key) {
        return createFilters(root, key, false);
    }

    /**
     * Returns null when root is null, when the key is missing, or when a JSONException occurs. The
     * exception is printed, not rethrown.
     */
    public static BaseFilter createFilters(JsonObject root, String key, boolean alphabeticalOrder) {
        if (root == null) {
            return null;
        }

        try {
            JsonObject fObject = JsonUtils.getJsonObject(root, key);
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
