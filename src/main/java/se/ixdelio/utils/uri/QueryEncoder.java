/*
 * Works on raw query strings, splitting and joining on & without decoding anything.
 */
package se.ixdelio.utils.uri;

/**
 * Query-string helpers for links handed to other apps.
 */
public final class QueryEncoder {

    private QueryEncoder() {
    }

    /**
     * The encoded query without the parameters named name, e.g. "a=1&name=x&b=2" gives "a=1&b=2".
     */
    public static String filterQuery(String query, String name) {
        StringBuilder kept = new StringBuilder();
        for (String part : query.split("&")) {
            // A parameter without = uses the whole part as its key. Keys compare exactly and are
            // still encoded.
            String key = part.contains("=") ? part.substring(0, part.indexOf('=')) : part;
            // Empty parts, as from a doubled &, are dropped, so an empty query gives an empty
            // string.
            if (!key.equals(name) && !part.isEmpty()) {
                if (kept.length() > 0) {
                    kept.append('&');
                }
                kept.append(part);
            }
        }
        return kept.toString();
    }
}
