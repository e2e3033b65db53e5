package se.ixdelio.mobile.ui.tvdetails;

import se.ixdelio.store.SelectableArray;

/**
 * Casts the result to SelectableArray and passes it to onEpisodesLoaded; any other type throws
 * ClassCastException.
 */
public final class ItemActionCallback implements k.a.p.c {

    private final TvDetailsFragment presenter;

    public ItemActionCallback(TvDetailsFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void a(Object response) {
        presenter.onEpisodesLoaded((SelectableArray) response);
    }


}
