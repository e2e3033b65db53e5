/*
 * Stateless shared Runnable that calls the static startup method on the application class.
 */
package se.ixdelio.mobile;

public final class StartupTask implements Runnable {
    public static final StartupTask INSTANCE = new StartupTask();

    private StartupTask() {
        // do nothing
    }

    @Override
    public final void run() {
        PopcornApplication.startup();
    }
}
