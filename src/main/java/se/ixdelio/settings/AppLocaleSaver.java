/*
 * Observer that, on each change, hands its StringAccessor and the changed StringState to
 * StringBinding.saveValue; any other data type makes the cast throw.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class AppLocaleSaver implements Store.Observer {

    private final StringAccessor store;

    public AppLocaleSaver(final StringAccessor store) {
        this.store = store;
    }

    @Override
    public final void onChanged(final Object data) {
        final StringState holder = (StringState) data;
        StringBinding.saveValue(store, holder);
    }

}
