/*
 * RxJava consumer that casts each emitted item to SelectableArray and hands it, with the fragment,
 * to static TvDetailsFragment.showDubbing; other types throw ClassCastException.
 */
package se.ixdelio.mobile.ui.tvdetails;

import se.ixdelio.store.SelectableArray;

public final class DismissCallback implements io.reactivex.functions.Consumer {

    private final TvDetailsFragment presenter;

    public DismissCallback(TvDetailsFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void accept(Object response) {
        TvDetailsFragment.showDubbing(presenter, (SelectableArray) response);
    }


}
