package se.ixdelio.mobile;

import k.a.p.c;
import se.ixdelio.store.CollectionState;

/**
 * Passes each CollectionState value to the application it was built with.
 */
public final class CollectionResultHandler implements c<CollectionState> {
    private final PopcornApplication application;

    public CollectionResultHandler(PopcornApplication application) {
        this.application = application;
    }

    @Override
    public final void a(CollectionState value) {
        application.onCollection(value);
    }
}
