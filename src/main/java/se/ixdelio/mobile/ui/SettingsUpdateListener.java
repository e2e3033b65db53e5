/*
 * Passes the value given at construction, together with each NewEpisodesNotifyHolder it accepts,
 * to SettingsFragment.applyNewEpisodesNotify.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.NewEpisodesNotifyHolder;

public final class SettingsUpdateListener implements Store.Consumer {

    private final Object value;

    public SettingsUpdateListener(Object value) {
        this.value = value;
    }

    @Override
    public final void accept(Object holder) {
        SettingsFragment.applyNewEpisodesNotify(value, (NewEpisodesNotifyHolder) holder);
    }
}
