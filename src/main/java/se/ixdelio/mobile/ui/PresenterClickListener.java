/*
 * Passes every click on its view to MovieDetailsFragment.onWatchClick, handing over the clicked
 * view unchanged.
 */
package se.ixdelio.mobile.ui;

import android.view.View;

public final class PresenterClickListener implements View.OnClickListener {

    private final MovieDetailsFragment presenter;

    public PresenterClickListener(MovieDetailsFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onClick(View v) {
        presenter.onWatchClick(v);
    }
}
