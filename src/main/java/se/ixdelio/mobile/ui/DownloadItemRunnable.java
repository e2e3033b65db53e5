/*
 * Runnable that calls DownloadsActivity.refreshItem with the position fixed at construction, each
 * time it is run.
 */
package se.ixdelio.mobile.ui;

public final class DownloadItemRunnable implements Runnable {

    private final DownloadsActivity activity;
    private final int position;

    public DownloadItemRunnable(DownloadsActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        activity.refreshItem(position);
    }
}
