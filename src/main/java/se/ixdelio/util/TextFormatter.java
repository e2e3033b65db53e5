/*
 * Turns possibly null config text into HTML-ready text with a single replace call.
 */
package se.ixdelio.util;

/**
 * Prepares a config text for display as HTML: line breaks become &lt;br&gt;, and a missing text is
 * empty. With trim, surrounding blanks are dropped first.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    public static String format(String text, boolean trim) {
        if (text == null) {
            return "";
        }
        // Trimming happens before the replace. With trim, " a" followed by a line break gives "a";
        // without it, the same text gives " a<br>".
        return (trim ? text.trim() : text).replace("\n", "<br>");
    }
}
