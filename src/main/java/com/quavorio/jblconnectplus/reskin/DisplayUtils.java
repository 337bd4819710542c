package com.quavorio.jblconnectplus.reskin;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** The app's language. */
public class DisplayUtils {
    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /** The app's language and country, e.g. "de_DE". */
    public static String getLanguage(Context context) {
        return getLocale(context).toString();
    }

    public static void applyLocale(Context context, Locale locale) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /** Whether a language, named in itself (e.g. "Deutsch"), is the app's language. */
    public static boolean isLanguageSelected(Context context, String language) {
        Locale locale = getLocale(context);
        return locale.getDisplayLanguage(locale).equalsIgnoreCase(language);
    }

    /** The ISO code of a language named in itself, e.g. "de" for "Deutsch"; else the name. */
    public static String formatLanguageCode(String language) {
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getDisplayLanguage(locale).equalsIgnoreCase(language)) {
                return locale.getLanguage();
            }
        }
        return language;
    }
}
