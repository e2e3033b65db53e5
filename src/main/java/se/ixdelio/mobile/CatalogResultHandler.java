package se.ixdelio.mobile;

import k.a.p.c;
import se.ixdelio.store.SelectableArray;

/**
 * Passes each SelectableArray value to the application it was built with.
 */
public final class CatalogResultHandler implements c<SelectableArray> {
    private final PopcornApplication application;

    public CatalogResultHandler(PopcornApplication application) {
        this.application = application;
    }

    @Override
    public final void a(SelectableArray value) {
        application.onSelectable(value);
    }
}
