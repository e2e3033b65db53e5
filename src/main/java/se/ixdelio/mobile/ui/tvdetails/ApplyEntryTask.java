/*
 * Runnable that asks a MovieDetailsFragment to play the episode captured at construction, so the
 * play call can be posted or run later.
 */
package se.ixdelio.mobile.ui.tvdetails;

import se.ixdelio.model.catalog.Episode;

public final class ApplyEntryTask implements Runnable {

    private final MovieDetailsFragment controller;
    private final Episode entry;

    public ApplyEntryTask(MovieDetailsFragment controller, Episode entry) {
        this.controller = controller;
        this.entry = entry;
    }

    @Override
    public final void run() {
        controller.play(entry);
    }


}
