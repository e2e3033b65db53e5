/*
 * Store of a StartPageHolder that restores a saved page when present, then registers
 * StartPageSaver to persist later changes.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class StartPageBinding extends Store<StartPageHolder> {

    public StartPageBinding(final StartPageHolder holder, final StartPageStore store) {
        super(holder);
        final Integer value = store.getStartPage();
        if (value != null) {
            update(new StartPageLoader(value));
        }
        addObserver(new StartPageSaver(store), false);
    }

}
