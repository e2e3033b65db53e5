/*
 * Consumes a StartPageHolder from a store and calls SettingsFragment.applyStartPage with that
 * holder and the value captured at construction.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.StartPageHolder;

public final class SettingsSelectionListener implements Store.Consumer {

    private final Object value;

    public SettingsSelectionListener(Object value) {
        this.value = value;
    }

    @Override
    public final void accept(Object holder) {
        SettingsFragment.applyStartPage(value, (StartPageHolder) holder);
    }
}
