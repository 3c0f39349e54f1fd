package com.media.music.ui.theme;

import java.util.Objects;

/**
 * The colour resources of one theme. Screens compare the theme they applied with the current
 * one and redraw only when they differ, hence equals.
 */
public class ThemeColors {
    /** Background of popups and their rows. */
    public final int backgroundRes;
    /** Top colour of the screens' gradient background. */
    public final int startColorRes;
    /** Bottom colour of the gradient, also the status bar colour. */
    public final int endColorRes;

    public ThemeColors(int backgroundRes, int startColorRes, int endColorRes) {
        this.backgroundRes = backgroundRes;
        this.startColorRes = startColorRes;
        this.endColorRes = endColorRes;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ThemeColors)) {
            return false;
        }
        ThemeColors other = (ThemeColors) o;
        return backgroundRes == other.backgroundRes && startColorRes == other.startColorRes
                && endColorRes == other.endColorRes;
    }

    @Override
    public int hashCode() {
        return Objects.hash(backgroundRes, startColorRes, endColorRes);
    }
}
