package com.media.music.ui.theme;

import com.sja.music.mp3.musicplayer.R;

/**
 * Hands out the app's theme. There is one theme, made from the colours in tabs.xml: no
 * preference stores a choice.
 */
public class ThemeManager {
    private static ThemeManager instance;

    private final ThemeColors currentTheme =
            new ThemeColors(R.color.theme_background, R.color.theme_start, R.color.theme_end);

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public ThemeColors getCurrentTheme() {
        return currentTheme;
    }
}
