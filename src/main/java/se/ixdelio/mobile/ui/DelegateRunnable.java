/*
 * Runnable that, when run, hands its stored fragment to the static
 * StreamActionDialogFragment.runCallbacks.
 */
package se.ixdelio.mobile.ui;

public final class DelegateRunnable implements Runnable {
    private final StreamActionDialogFragment target;
    public DelegateRunnable(StreamActionDialogFragment target) { this.target = target; }
    @Override
    public final void run() { StreamActionDialogFragment.runCallbacks(target); }
}
