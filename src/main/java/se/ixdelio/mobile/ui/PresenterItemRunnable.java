/*
 * Wraps one Episode in a Runnable so the call to MovieDetailsFragment.onDownloadRequest can be
 * deferred and made on whichever thread runs it.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.model.catalog.Episode;

public final class PresenterItemRunnable implements Runnable {

    private final MovieDetailsFragment presenter;
    private final Episode item;

    public PresenterItemRunnable(MovieDetailsFragment presenter, Episode item) {
        this.presenter = presenter;
        this.item = item;
    }

    @Override
    public final void run() {
        presenter.onDownloadRequest(item);
    }
}
