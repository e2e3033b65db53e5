/*
 * Ties a single Episode to a view's clicks, calling MovieDetailsFragment.onDownloadClick with that
 * episode and the clicked view each time.
 */
package se.ixdelio.mobile.ui;

import android.view.View;

import se.ixdelio.model.catalog.Episode;

public final class PresenterItemClickListener2 implements View.OnClickListener {

    private final MovieDetailsFragment presenter;
    /**
     * Captured once and never reassigned, so every click reports it.
     */
    private final Episode item;

    public PresenterItemClickListener2(MovieDetailsFragment presenter, Episode item) {
        this.presenter = presenter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        presenter.onDownloadClick(item, v);
    }
}
