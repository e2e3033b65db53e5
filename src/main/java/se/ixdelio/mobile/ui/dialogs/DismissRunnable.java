/*
 * Posted with a delay by MessageDialog.onBackKey to report the back press through dismissAsCancel
 * after the dialog has closed.
 */
package se.ixdelio.mobile.ui.dialogs;

public final class DismissRunnable implements Runnable {
	private final MessageDialog dialog;

	public DismissRunnable(MessageDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		dialog.dismissAsCancel();
	}
}
