/*
 * Store of a ClearOnExitHolder that loads the saved flag only when the store returns non-null,
 * then registers ClearOnExitSaver for later changes.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class ClearOnExitBinding extends Store<ClearOnExitHolder> {

    public ClearOnExitBinding(final ClearOnExitHolder holder, final ClearOnExitStore store) {
        super(holder);
        final Boolean value = store.getClearOnExit();
        if (value != null) {
            update(new ClearOnExitLoader(value));
        }
        addObserver(new ClearOnExitSaver(store), false);
    }

}
