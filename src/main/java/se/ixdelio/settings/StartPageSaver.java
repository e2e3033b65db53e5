/*
 * Observer that saves the holder's value, boxed, each time the state changes, so this path never
 * writes null to the store.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class StartPageSaver implements Store.Observer {

    private final StartPageStore store;

    public StartPageSaver(final StartPageStore store) {
        this.store = store;
    }

    @Override
    public final void onChanged(final Object data) {
        final StartPageHolder holder = (StartPageHolder) data;
        store.setStartPage(holder.value);
    }

}
