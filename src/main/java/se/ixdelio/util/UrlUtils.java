/*
 * Fills the three placeholders of a link mask from a category and an action string, URL-encoding
 * each value when asked.
 */
package se.ixdelio.util;

import android.net.Uri;

import se.ixdelio.model.catalog.Category;

/**
 * Builds the link that opens a title in the external app from the config's schema mask:
 * "{IMDB}" becomes the title's id, "{TYPE}" its section and "{ACTION}" watch or download.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    public static String buildUrl(String mask, boolean encode, Category category, String action) {
        // The category's title fills {IMDB} and its id fills {TYPE}. Each replace covers every
        // occurrence and is case-sensitive, so a lower-case {imdb} is left as is.
        return mask.replace("{IMDB}", value(category.getTitle(), encode))
                .replace("{TYPE}", value(category.getId(), encode))
                .replace("{ACTION}", value(action, encode));
    }

    private static String value(String value, boolean encode) {
        String text = value != null ? value : "";
        return encode ? Uri.encode(text) : text;
    }
}
