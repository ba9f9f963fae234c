/*
 * Darkens colours for use on status bars.
 */
package com.melridor.manager.util;

import android.graphics.Color;

/** Colour helpers for toolbars and status bars. */
public class ColorUtil {

    public static int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales the brightness to 80%, so 1.0 becomes 0.8, while hue, saturation and alpha are
        // kept.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static int toStatusBarColor(int color) {
        return darken(color);
    }
}
