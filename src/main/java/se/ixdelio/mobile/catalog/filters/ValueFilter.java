/*
 * Pairs the raw value kept by FilterValue with a string resource id that serves as its visible
 * label.
 */
package se.ixdelio.mobile.catalog.filters;

import se.ixdelio.store.filter.FilterValue;

/**
 * A filter option shown under a string resource rather than its raw value.
 */
public final class ValueFilter extends FilterValue {
    private final int nameRes;

    public ValueFilter(String value, int nameRes) {
        super(value);
        this.nameRes = nameRes;
    }

    public int getNameRes() {
        return nameRes;
    }
}
