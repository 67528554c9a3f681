package com.welvovio.apps.anilabx3.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's store for the values of its account checks, kept apart from the settings in a preferences file of its
 * own. A missing value reads as null.
 */
public class SecurePreferences {

    private final SharedPreferences preferences;

    public SecurePreferences(Context context) {
        preferences = context.getSharedPreferences("secure", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void removeValue(String key) {
        preferences.edit().remove(key).apply();
    }
}
