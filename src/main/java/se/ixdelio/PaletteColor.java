/*
 * Keeps one process-wide color in a static field, which can be set directly or extracted from a
 * bitmap with Palette.
 */
package se.ixdelio;

import android.graphics.Bitmap;

public final class PaletteColor {
    private static int color;

    public static int getColor() {
        return color;
    }

    public static void setColor(int color) {
        PaletteColor.color = color;
    }

    public static void extractColor(Bitmap bitmap, int defColor) {
        androidx.palette.graphics.Palette palette = androidx.palette.graphics.Palette.from(bitmap).generate();
        color = palette.getVibrantColor(defColor);
        // If the vibrant lookup returns the default, the muted swatch is tried instead, so a
        // vibrant color equal to defColor also falls through.
        if (color == defColor)
            color = palette.getMutedColor(defColor);
    }
}
