/*
 * Observer that writes the holder's flag, boxed, to the store on each change, so this path never
 * saves null.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class ClearOnExitSaver implements Store.Observer {

    private final ClearOnExitStore store;

    public ClearOnExitSaver(final ClearOnExitStore store) {
        this.store = store;
    }

    @Override
    public final void onChanged(final Object data) {
        final ClearOnExitHolder holder = (ClearOnExitHolder) data;
        store.setClearOnExit(holder.value);
    }

}
