/*
 * Click listener bound to one episode: a click calls onDownloadClick on the TvShowDetailsFragment
 * with that episode and the clicked view, so each episode row needs its own instance.
 */
package se.ixdelio.mobile.ui.tvdetails;

import android.view.View;

import se.ixdelio.model.catalog.Episode;

public final class EntryActionClickListener implements View.OnClickListener {

    private final TvShowDetailsFragment controller;
    private final Episode entry;

    public EntryActionClickListener(TvShowDetailsFragment controller, Episode entry) {
        this.controller = controller;
        this.entry = entry;
    }

    @Override
    public final void onClick(View it) {
        controller.onDownloadClick(entry, it);
    }


}
