/*
 * Defers a call to the static clearTracker with one fixed analytics configuration until the task
 * is run.
 */
package se.ixdelio.mobile;

import se.ixdelio.remoteconfig.AnalyticsConfig;

public final class ClearTask implements Runnable {
    private final AnalyticsConfig item;

    public ClearTask(AnalyticsConfig item) {
        this.item = item;
    }

    @Override
    public final void run() {
        PopcornApplication.clearTracker(item);
    }
}
