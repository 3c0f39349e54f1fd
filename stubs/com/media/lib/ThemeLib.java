/*
 * Stand-in for the maker's com.media.lib library (not served by any registry): applies the
 * app's chosen locale as the process default.
 */
package com.media.lib;

import java.util.Locale;

public class ThemeLib {

    public static void applyLocale(Locale locale) {
        Locale.setDefault(locale);
    }
}
