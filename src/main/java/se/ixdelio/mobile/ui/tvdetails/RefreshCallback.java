package se.ixdelio.mobile.ui.tvdetails;

import se.ixdelio.store.Value;

/**
 * Casts the result to Value and passes it to onRefreshed; any other type throws
 * ClassCastException.
 */
public final class RefreshCallback implements k.a.p.c {

    private final TvDetailsFragment presenter;

    public RefreshCallback(TvDetailsFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void a(Object response) {
        presenter.onRefreshed((Value) response);
    }


}
