/*
 * Click listener that forwards the clicked view to the TvShowDetailsFragment's onWatchClick,
 * holding no other state.
 */
package se.ixdelio.mobile.ui.tvdetails;

import android.view.View;

public final class ListClickListener implements View.OnClickListener {

    private final TvShowDetailsFragment controller;

    public ListClickListener(TvShowDetailsFragment controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick( View v) {
        controller.onWatchClick(v);
    }


}
