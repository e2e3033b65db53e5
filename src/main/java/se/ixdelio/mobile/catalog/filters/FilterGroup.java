/*
 * A navigation-drawer filter: Filter keeps the name, choice mode and options, and this class adds
 * a title and an icon resource for display.
 */
package se.ixdelio.mobile.catalog.filters;

import java.util.List;

import se.ixdelio.core.filter.Filter;
import se.ixdelio.store.filter.FilterValue;

/**
 * A filter shown in the navigation drawer under a title and an icon.
 */
public final class FilterGroup extends Filter {
    private final int titleRes;
    private final int iconRes;

    /**
     * singleChoice and the options go to Filter as given, and the two resource ids are stored
     * without any check.
     */
    public FilterGroup(String name, int titleRes, int iconRes, boolean singleChoice, FilterValue... options) {
        super(name, singleChoice, options);
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * Returns the inherited options unchanged.
     */
    public List<FilterValue> getValues() {
        return getOptions();
    }
}
