package se.ixdelio.mobile.ui;

import se.ixdelio.model.catalog.Episode;

/**
 * Defers handling of one episode so EpisodeController.handleEpisode runs when posted.
 */
public final class PresenterItemRunnable2 implements Runnable {

    private final EpisodeController controller;
    private final Episode item;

    public PresenterItemRunnable2(EpisodeController controller, Episode item) {
        this.controller = controller;
        this.item = item;
    }

    @Override
    public final void run() {
        controller.handleEpisode(item);
    }
}
