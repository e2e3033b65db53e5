/*
 * Store consumer that passes its constructor argument, plus each accepted value cast to
 * MaxDownloadSpeedHolder, to SettingsFragment.applyMaxDownloadSpeed.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.MaxDownloadSpeedHolder;

public final class SettingsValueForwarder implements Store.Consumer {
    private final Object value;

    public SettingsValueForwarder(Object holder) {
        this.value = holder;
    }

    @Override
    public final void accept(Object holder) {
        SettingsFragment.applyMaxDownloadSpeed(this.value, (MaxDownloadSpeedHolder) holder);
    }
}
