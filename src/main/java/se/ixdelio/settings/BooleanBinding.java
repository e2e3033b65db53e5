/*
 * Store binding the new-episodes notification setting to NewEpisodesNotifyStore: a non-null
 * persisted value is loaded at construction, and BooleanNotifier writes back later changes.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class BooleanBinding extends Store<NewEpisodesNotifyHolder> {

    public BooleanBinding(NewEpisodesNotifyHolder state, NewEpisodesNotifyStore source) {
        super(state);

        Boolean newEpisodesNotify = source.getNewEpisodesNotify();
        if (newEpisodesNotify != null) {
            update(new BooleanInitializer(newEpisodesNotify));
        }

        addObserver(new BooleanNotifier(source), false);
    }

}
