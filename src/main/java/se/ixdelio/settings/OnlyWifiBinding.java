/*
 * Store of an OnlyWifiHolder that loads the saved flag when the store has one, then attaches
 * OnlyWifiSaver for later changes.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class OnlyWifiBinding extends Store<OnlyWifiHolder> {

    public OnlyWifiBinding(final OnlyWifiHolder holder, final OnlyWifiStore store) {
        super(holder);
        final Boolean value = store.getOnlyWifi();
        if (value != null) {
            update(new OnlyWifiLoader(value));
        }
        addObserver(new OnlyWifiSaver(store), false);
    }

}
