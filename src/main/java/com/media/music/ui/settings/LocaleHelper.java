package com.media.music.ui.settings;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The app's locale. The app has no language setting of its own, so it follows the device's.
 */
public class LocaleHelper {

    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Returns a context whose resources use the app's locale; activities wrap their base
     * context with it.
     */
    public static Context applyLocale(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(getLocale(context));
        return context.createConfigurationContext(configuration);
    }

    /** A context for strings that must be read in the app's locale from non-UI code. */
    public static Context getLocalizedContext(Context context) {
        return applyLocale(context);
    }
}
