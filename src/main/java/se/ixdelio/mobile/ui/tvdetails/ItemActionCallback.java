/*
 * RxJava consumer that casts each emitted item to SelectableArray and passes it to the fragment's
 * onEpisodesLoaded; a different type throws ClassCastException.
 */
package se.ixdelio.mobile.ui.tvdetails;

import se.ixdelio.store.SelectableArray;

public final class ItemActionCallback implements io.reactivex.functions.Consumer {

    private final TvDetailsFragment presenter;

    public ItemActionCallback(TvDetailsFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void accept(Object response) {
        presenter.onEpisodesLoaded((SelectableArray) response);
    }


}
