/*
 * Runnable that ContentUpdater posts with a delay; running it triggers a fetch through the
 * package-level refresh hook.
 */
package se.ixdelio.controller.content;

final class RefreshRunnable implements Runnable {
    private final ContentUpdater controller;

    RefreshRunnable(ContentUpdater controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        ContentUpdater.refresh(controller);
    }
}
