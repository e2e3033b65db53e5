/*
 * RxJava consumer that casts each emitted item to SelectableArray and hands it, with the fragment,
 * to static TvDetailsFragment.showSubtitles.
 */
package se.ixdelio.mobile.ui.tvdetails;

import se.ixdelio.store.SelectableArray;

public final class ReloadCallback implements io.reactivex.functions.Consumer {

    private final TvDetailsFragment presenter;

    public ReloadCallback(TvDetailsFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void accept(Object response) {
        TvDetailsFragment.showSubtitles(presenter, (SelectableArray) response);
    }


}
