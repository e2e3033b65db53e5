/*
 * Captures the controller and the episode at construction, and each run passes that same episode,
 * on whatever thread executes the Runnable.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.model.catalog.Episode;

/**
 * Defers handling of one episode so SeriesDetailsFragment.handleEpisode runs when posted.
 */
public final class PresenterItemRunnable2 implements Runnable {

    private final SeriesDetailsFragment controller;
    private final Episode item;

    public PresenterItemRunnable2(SeriesDetailsFragment controller, Episode item) {
        this.controller = controller;
        this.item = item;
    }

    @Override
    public final void run() {
        controller.handleEpisode(item);
    }
}
