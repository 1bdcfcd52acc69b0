/*
 * Reads a language code from the default shared preferences and returns a context whose
 * configuration uses it. onAttach also makes that language the process default.
 */
package com.ixvorix.stvv.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the language stored in the preferences (by default the device's) to a context.
 */
public class LocaleHelper {
    private static final String PREF_LANGUAGE = "locale_language";

    public static Context onAttach(Context context) {
        Locale locale = new Locale(getLanguage(context));
        // Changes the process-wide default, so later Locale.getDefault calls see the stored
        // language, including getLanguage's own fallback.
        Locale.setDefault(locale);
        // Copies the configuration so the incoming context's own configuration is left untouched.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    public static String getLanguage(Context context) {
        // With no stored preference, returns the current default locale's language, e.g. "nl".
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_LANGUAGE, Locale.getDefault().getLanguage());
    }
}
