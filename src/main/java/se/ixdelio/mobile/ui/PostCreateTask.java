/*
 * Runnable posted with a reference to MainActivity. When it runs, it asks for storage permission
 * unless the activity is already finishing.
 */
package se.ixdelio.mobile.ui;

/**
 * Runs shortly after the main screen is created: asks for storage access, then handles what the
 * launch intent carries.
 */
final class PostCreateTask implements Runnable {
    private final MainActivity activity;

    PostCreateTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The task may run after the user has left, so no permission request is raised over a
        // closing screen.
        if (!activity.isFinishing()) {
            activity.requestStoragePermission();
        }
    }
}
