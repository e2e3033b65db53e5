/*
 * Substitutes two placeholders in a share template with values from a playback event or a
 * catalogue category, URL-encoding them when asked.
 */
package se.ixdelio.util;

import android.net.Uri;
import android.text.TextUtils;

import se.ixdelio.model.PlaybackEvent;
import se.ixdelio.model.catalog.Category;

/**
 * Fills a share text from the config: "{title}" becomes the title and "{imdb}" its id, URL-encoded
 * when asked for.
 */
public final class ShareTextFormatter {

    private ShareTextFormatter() {
    }

    public static String format(String template, boolean encode, PlaybackEvent item) {
        // Passes the item's overview field as the {title} value and its title field as the {imdb}
        // value; the Category overload does the same with its getters.
        return fill(template, encode, item.overview, item.title);
    }

    public static String format(String template, boolean encode, Category item) {
        return fill(template, encode, item.getOverview(), item.getTitle());
    }

    /**
     * A null or empty template comes back unchanged, and every occurrence of each placeholder is
     * replaced.
     */
    private static String fill(String template, boolean encode, String title, String imdb) {
        if (TextUtils.isEmpty(template)) {
            return template;
        }
        return template.replace("{title}", value(title, encode)).replace("{imdb}", value(imdb, encode));
    }

    private static String value(String value, boolean encode) {
        // A null value becomes an empty string, so its placeholder disappears instead of reading
        // "null".
        String text = value != null ? value : "";
        return encode ? Uri.encode(text) : text;
    }
}
