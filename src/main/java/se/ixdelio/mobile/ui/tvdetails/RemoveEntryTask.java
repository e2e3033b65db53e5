/*
 * Runnable that calls download on a MovieDetailsFragment with the episode captured at
 * construction, letting the call be posted or run later.
 */
package se.ixdelio.mobile.ui.tvdetails;

import se.ixdelio.model.catalog.Episode;

public final class RemoveEntryTask implements Runnable {

    private final MovieDetailsFragment controller;
    private final Episode entry;

    public RemoveEntryTask(MovieDetailsFragment controller, Episode entry) {
        this.controller = controller;
        this.entry = entry;
    }

    @Override
    public final void run() {
        controller.download(entry);
    }


}
