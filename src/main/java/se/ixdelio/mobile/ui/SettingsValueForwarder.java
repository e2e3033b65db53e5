package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.MaxDownloadSpeedHolder;

/**
 * Forwards each store value to SettingsFragment, cast to MaxDownloadSpeedHolder; other value types
 * throw.
 */
public final class SettingsValueForwarder implements Store.Consumer {
    private final Object target;

    public SettingsValueForwarder(Object obj) {
        this.target = obj;
    }

    @Override
    public final void accept(Object obj) {
        SettingsFragment.applyMaxDownloadSpeed(this.target, (MaxDownloadSpeedHolder) obj);
    }
}
