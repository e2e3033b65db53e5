package se.ixdelio.mobile.ui.tvdetails;

import se.ixdelio.store.SelectableArray;

/**
 * Casts the result to SelectableArray and hands it, with the presenter, to the static showDubbing;
 * other types throw.
 */
public final class DismissCallback implements k.a.p.c {

    private final TvDetailsFragment presenter;

    public DismissCallback(TvDetailsFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void a(Object response) {
        TvDetailsFragment.showDubbing(presenter, (SelectableArray) response);
    }


}
