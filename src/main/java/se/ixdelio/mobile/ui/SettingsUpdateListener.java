package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.NewEpisodesNotifyHolder;

/**
 * Forwards each NewEpisodesNotifyHolder value to SettingsFragment; a value of any other type fails
 * the cast.
 */
public final class SettingsUpdateListener implements Store.Consumer {

    private final Object target;

    public SettingsUpdateListener(Object target) {
        this.target = target;
    }

    @Override
    public final void accept(Object arg) {
        SettingsFragment.applyNewEpisodesNotify(target, (NewEpisodesNotifyHolder) arg);
    }
}
