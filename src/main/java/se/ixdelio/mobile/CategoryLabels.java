/*
 * Builds a localized "first - second" label for four numbered catalog categories from string
 * resources.
 */
package se.ixdelio.mobile;

import android.content.res.Resources;

import dp.ws.popcorntime.R;

public final class CategoryLabels {
    public static String getCategoryLabel(Resources resources, Integer category) {
        // Switching on the Integer unboxes it, so a null category throws NullPointerException;
        // codes outside 0 to 3 return the unlocalized text "Unknown".
        switch (category) {
            case 0:
                return formatRange(resources, R.string.cinema, R.string.movies);
            case 1:
                return formatRange(resources, R.string.cinema, R.string.tv_shows);
            case 2:
                return formatRange(resources, R.string.anime, R.string.movies);
            case 3:
                return formatRange(resources, R.string.anime, R.string.tv_shows);
            default:
                return "Unknown";
        }
    }

    public static String formatRange(Resources resources, int one, int two) {
        String first = resources.getString(one);
        String second = resources.getString(two);
        // For category 2 this joins the anime and movies strings with " - " between them.
        return first + " - " + second;
    }
}
