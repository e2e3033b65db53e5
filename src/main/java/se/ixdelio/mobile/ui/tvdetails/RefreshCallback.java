/*
 * RxJava consumer that casts each emitted item to Value and passes it to the fragment's
 * onRefreshed; other types throw ClassCastException.
 */
package se.ixdelio.mobile.ui.tvdetails;

import se.ixdelio.store.Value;

public final class RefreshCallback implements io.reactivex.functions.Consumer {

    private final TvDetailsFragment presenter;

    public RefreshCallback(TvDetailsFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void accept(Object response) {
        presenter.onRefreshed((Value) response);
    }


}
