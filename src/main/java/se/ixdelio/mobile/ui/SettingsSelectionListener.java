package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.StartPageHolder;

/**
 * Forwards each StartPageHolder value to SettingsFragment; a value of any other type fails the
 * cast.
 */
public final class SettingsSelectionListener implements Store.Consumer {

    private final Object target;

    public SettingsSelectionListener(Object target) {
        this.target = target;
    }

    @Override
    public final void accept(Object arg) {
        SettingsFragment.applyStartPage(target, (StartPageHolder) arg);
    }
}
