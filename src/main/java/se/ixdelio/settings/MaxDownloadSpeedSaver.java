/*
 * Observer that saves the holder's value, boxed, on each change; the options array is not
 * consulted, so any int is stored as given.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class MaxDownloadSpeedSaver implements Store.Observer {

    private final MaxDownloadSpeedStore store;

    public MaxDownloadSpeedSaver(final MaxDownloadSpeedStore store) {
        this.store = store;
    }

    @Override
    public final void onChanged(final Object data) {
        final MaxDownloadSpeedHolder holder = (MaxDownloadSpeedHolder) data;
        store.setMaxDownloadSpeed(holder.value);
    }

}
