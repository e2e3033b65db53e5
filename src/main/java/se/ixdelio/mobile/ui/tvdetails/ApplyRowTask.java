/*
 * Runnable that calls playShow on a TvShowDetailsFragment with the episode captured at
 * construction, letting the call be posted or run later.
 */
package se.ixdelio.mobile.ui.tvdetails;

import se.ixdelio.model.catalog.Episode;

public final class ApplyRowTask implements Runnable {

    private final TvShowDetailsFragment controller;
    private final Episode entry;

    public ApplyRowTask(TvShowDetailsFragment controller, Episode entry) {
        this.controller = controller;
        this.entry = entry;
    }

    @Override
    public final void run() {
        controller.playShow(entry);
    }


}
