/*
 * Adapts the application's onSelectable callback to an RxJava Consumer, so a stream of
 * SelectableArray values can be subscribed with it and each emitted value is handed to the
 * application.
 */
package se.ixdelio.mobile;

import io.reactivex.functions.Consumer;
import se.ixdelio.store.SelectableArray;

public final class CatalogResultHandler implements Consumer<SelectableArray> {
    private final PopcornApplication application;

    public CatalogResultHandler(PopcornApplication application) {
        this.application = application;
    }

    @Override
    public final void accept(SelectableArray value) {
        application.onSelectable(value);
    }
}
