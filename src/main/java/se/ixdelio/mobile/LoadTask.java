/*
 * Runnable that calls the application's loadData when run, on whichever thread executes the task.
 */
package se.ixdelio.mobile;

public final class LoadTask implements Runnable {
    private final PopcornApplication application;

    public LoadTask(PopcornApplication application) {
        this.application = application;
    }

    @Override
    public final void run() {
        application.loadData();
    }
}
