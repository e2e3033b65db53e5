package app.info;

/**
 * Something that reports a count.
 */
public interface Countable {
    /**
     * Returns the count this object reports.
     */
    int size();
}
