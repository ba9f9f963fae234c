/*
 * Fixed set of app color themes, each pairing a title string resource with a style resource.
 */
package com.melridor.manager.util;

import com.melridor.manager.R;

import java.io.Serializable;

public class Theme implements Serializable {
    /**
     * BLACK uses the base AppTheme style instead of a colored variant.
     */
    public static final Theme
            RED = new Theme(R.string.theme_red, R.style.AppTheme_Red),
            ORANGE = new Theme(R.string.theme_orange, R.style.AppTheme_Orange),
            LIME = new Theme(R.string.theme_lime, R.style.AppTheme_Lime),
            GREEN = new Theme(R.string.theme_green, R.style.AppTheme_Green),
            TEAL = new Theme(R.string.theme_teal, R.style.AppTheme_Teal),
            BLUE = new Theme(R.string.theme_blue, R.style.AppTheme_Blue),
            PURPLE = new Theme(R.string.theme_purple, R.style.AppTheme_Purple),
            BLACK = new Theme(R.string.theme_black, R.style.AppTheme);

    private int titleRes;
    private int styleRes;

    public Theme(int titleRes, int styleRes) {
        this.titleRes = titleRes;
        this.styleRes = styleRes;
    }

    public int getStyleRes() {
        return styleRes;
    }

    /**
     * Equality compares both resource ids instead of identity, so a Theme restored from
     * serialization still equals the constant it was copied from.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Theme.class != o.getClass()) return false;

        Theme theme = (Theme) o;

        if (titleRes != theme.titleRes) return false;
        return styleRes == theme.styleRes;

    }

    @Override
    public int hashCode() {
        // Combines both ids the same way equals compares them, e.g. titleRes 2 and styleRes 5 give
        // 31 * 2 + 5 = 67.
        int result = titleRes;
        result = 31 * result + styleRes;
        return result;
    }
}
