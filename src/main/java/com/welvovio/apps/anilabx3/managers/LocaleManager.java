package com.welvovio.apps.anilabx3.managers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * The app's language: the setting app_lang_pref, a language code, or "system" (or none) for the phone's language.
 * Each screen applies it to its context in attachBaseContext.
 */
public final class LocaleManager {

    public static final String LANGUAGE_PREF = "app_lang_pref";

    private LocaleManager() {
    }

    /** The context in the app's language. */
    public static Context setLocale(Context context) {
        String language = PreferenceManager.getDefaultSharedPreferences(context).getString(LANGUAGE_PREF, "system");
        Locale locale = "system".equals(language) ? Resources.getSystem().getConfiguration().getLocales().get(0) : new Locale(language);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /** Keeps the language (null: the phone's) at once, so that a screen recreated now shows it. */
    public static void setNewLocale(Context context, String language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(LANGUAGE_PREF, language == null ? "system" : language).commit();
    }
}
