/*
 * Observer that saves NewEpisodesNotifyHolder changes to NewEpisodesNotifyStore.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class BooleanNotifier implements Store.Observer {
    private final NewEpisodesNotifyStore source;

    public BooleanNotifier(NewEpisodesNotifyStore source) {
        super();
        this.source = source;
    }

    @Override
    public final void onChanged(Object target) {
        NewEpisodesNotifyHolder state = ((NewEpisodesNotifyHolder) target);
        // An unset holder is saved as null rather than false, so it stays distinct from a stored
        // false.
        this.source.setNewEpisodesNotify(state.set ? Boolean.valueOf(state.value) : null);
    }
}
