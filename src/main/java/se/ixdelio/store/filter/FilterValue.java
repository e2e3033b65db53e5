/*
 * Immutable: the value is fixed at construction, and since the constructor does not check it, it
 * may be null.
 */
package se.ixdelio.store.filter;

/**
 * One option of a filter: the value sent to the catalogue API.
 */
public class FilterValue {
    private final String value;

    public FilterValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
