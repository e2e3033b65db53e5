/*
 * Runnable that calls the application's init method when run, so initialization can be scheduled
 * on another thread or later.
 */
package se.ixdelio.mobile;

public final class RefreshTask implements Runnable {
    private final PopcornApplication application;

    public RefreshTask(PopcornApplication application) {
        this.application = application;
    }

    @Override
    public final void run() {
        application.init();
    }
}
