/*
 * Runnable that calls refresh on the FolderChooserActivity it was constructed with each time it
 * runs.
 */
package se.ixdelio.mobile.ui;

public final class FolderRefreshRunnable implements Runnable  {
    private final FolderChooserActivity activity;
    public FolderRefreshRunnable(FolderChooserActivity activity) { this.activity = activity; }
    @Override
    public final void run() { activity.refresh(); }
}
