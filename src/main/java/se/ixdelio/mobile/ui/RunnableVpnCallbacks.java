/*
 * Wraps a plain action for the VPN warning dialog: continuing always runs the action and always
 * allows the continue.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.mobile.ui.dialogs.VpnAlertDialog;

/**
 * Continuing without VPN runs the action.
 */
final class RunnableVpnCallbacks implements VpnAlertDialog.VpnAlertCallbacks {
    private final Runnable runnable;

    RunnableVpnCallbacks(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public boolean isContinueAllowed() {
        // Runs synchronously inside the dialog's check, before true is returned.
        runnable.run();
        return true;
    }
}
