/*
 * Immutable holder pairing a key with a freshness flag and a timestamp, all public final fields.
 */
package se.ixdelio.model;

public final class CacheEntry {

    public final String key;

    public final boolean fresh;

    public final long timestamp;

    public CacheEntry(String key, boolean fresh, long timestamp) {
        this.key = key;
        this.fresh = fresh;
        this.timestamp = timestamp;
    }
}
