/*
 * Posted 125 ms after a back-key dismiss of the VPN alert to call its notifyCallbacks.
 */
package se.ixdelio.mobile.ui.dialogs;

public final class VpnDismissRunnable implements Runnable {
	private final VpnAlertDialog dialog;

	public VpnDismissRunnable(VpnAlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		dialog.notifyCallbacks();
	}
}
