/*
 * Runnable that calls downloadShow on a TvShowDetailsFragment with the episode captured at
 * construction, letting the call be posted or run later.
 */
package se.ixdelio.mobile.ui.tvdetails;

import se.ixdelio.model.catalog.Episode;

public final class RemoveRowTask implements Runnable {

    private final TvShowDetailsFragment controller;
    private final Episode entry;

    public RemoveRowTask(TvShowDetailsFragment controller, Episode entry) {
        this.controller = controller;
        this.entry = entry;
    }

    @Override
    public final void run() {
        controller.downloadShow(entry);
    }


}
