/*
 * Runnable that calls the application's clearCache method when run, holding only the application
 * reference.
 */
package se.ixdelio.mobile;

public final class ShutdownTask implements Runnable {
    private final PopcornApplication application;

    public ShutdownTask(PopcornApplication application) {
        this.application = application;
    }

    @Override
    public final void run() {
        application.clearCache();
    }
}
