/*
 * RxJava Consumer that forwards every emitted CollectionState to the application's onCollection
 * method, holding no state beyond the application reference.
 */
package se.ixdelio.mobile;

import io.reactivex.functions.Consumer;
import se.ixdelio.store.CollectionState;

public final class CollectionResultHandler implements Consumer<CollectionState> {
    private final PopcornApplication application;

    public CollectionResultHandler(PopcornApplication application) {
        this.application = application;
    }

    @Override
    public final void accept(CollectionState value) {
        application.onCollection(value);
    }
}
