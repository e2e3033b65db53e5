/*
 * Observer that stores the holder's flag, boxed, on every change; the cast requires the data to be
 * an OnlyWifiHolder.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class OnlyWifiSaver implements Store.Observer {

    private final OnlyWifiStore store;

    public OnlyWifiSaver(final OnlyWifiStore store) {
        this.store = store;
    }

    @Override
    public final void onChanged(final Object data) {
        final se.ixdelio.settings.OnlyWifiHolder holder = (OnlyWifiHolder) data;
        store.setOnlyWifi(holder.value);
    }

}
