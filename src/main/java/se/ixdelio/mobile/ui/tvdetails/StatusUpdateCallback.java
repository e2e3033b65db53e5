/*
 * RxJava consumer that casts each emitted item to SelectableArray and passes it to the fragment's
 * onStatusUpdated; other types throw ClassCastException.
 */
package se.ixdelio.mobile.ui.tvdetails;

import se.ixdelio.store.SelectableArray;

public final class StatusUpdateCallback implements io.reactivex.functions.Consumer {

    private final TvDetailsFragment presenter;

    public StatusUpdateCallback(TvDetailsFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void accept(Object response) {
        presenter.onStatusUpdated((SelectableArray) response);
    }


}
