/*
 * Wraps one analytics configuration in a Runnable, so running it later passes that same
 * configuration to the application's VPN analytics setup.
 */
package se.ixdelio.mobile;

import se.ixdelio.remoteconfig.AnalyticsConfig;

public final class ActionTask implements Runnable {
    private final PopcornApplication application;
    private final AnalyticsConfig item;

    public ActionTask(PopcornApplication application, AnalyticsConfig item) {
        this.application = application;
        this.item = item;
    }

    @Override
    public final void run() {
        application.setupVpnAnalytics(item);
    }
}
