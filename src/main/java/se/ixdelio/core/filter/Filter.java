/*
 * Holds one filter's fixed options and a changeable selection. setSelected replaces the selection
 * and then notifies the single listener given through setListener.
 */
package se.ixdelio.core.filter;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import se.ixdelio.store.filter.FilterValue;
import se.ixdelio.store.selection.SelectableItem;

/**
 * A named catalogue filter with its options and the current selection; the name is the query
 * parameter the catalogue API reads. Setting a selection tells the listener, which reloads the
 * catalogue.
 */
public class Filter implements SelectableItem {
    private final String name;
    private final boolean singleChoice;
    private final List<FilterValue> options;
    /**
     * Keeps options in the order they were selected and drops duplicates, so getSelected lists
     * each option once, in that order.
     */
    private final Set<FilterValue> selected = new LinkedHashSet<>();
    private Listener listener;

    public Filter(String name, boolean singleChoice, FilterValue... options) {
        this.name = name;
        this.singleChoice = singleChoice;
        // The list is fixed-size and backed by the given array, so getOptions cannot add or remove
        // options.
        this.options = Arrays.asList(options);
    }

    public String getName() {
        return name;
    }

    public boolean isSingleChoice() {
        return singleChoice;
    }

    public List<FilterValue> getOptions() {
        return options;
    }

    public boolean isSelected(FilterValue option) {
        return selected.contains(option);
    }

    public FilterValue[] getSelected() {
        return selected.toArray(new FilterValue[0]);
    }

    public void setSelected(FilterValue[] values) {
        // Replaces the whole selection. The listener is called on every call, even when the values
        // are unchanged or the array is empty, and a null array throws.
        selected.clear();
        selected.addAll(Arrays.asList(values));
        if (listener != null) {
            listener.onSelectionChanged(this);
        }
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
