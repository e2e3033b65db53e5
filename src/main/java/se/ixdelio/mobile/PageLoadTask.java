/*
 * Runnable holding one analytics configuration; running it passes that configuration to the
 * application's setupAnalytics, on whatever thread executes the task.
 */
package se.ixdelio.mobile;

import se.ixdelio.remoteconfig.AnalyticsConfig;

public final class PageLoadTask implements Runnable {
    private final PopcornApplication application;
    private final AnalyticsConfig item;

    public PageLoadTask(PopcornApplication application, AnalyticsConfig item) {
        this.application = application;
        this.item = item;
    }

    @Override
    public final void run() {
        application.setupAnalytics(item);
    }
}
