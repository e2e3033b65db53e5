/*
 * Forwards a button click from the message dialog's window to MessageDialog.onPositiveClick,
 * passing the window and the button id through.
 */
package se.ixdelio.mobile.ui.dialogs;

import android.content.DialogInterface;

public final class PositiveClickListener implements DialogInterface.OnClickListener {
	private final MessageDialog dialog;

	public PositiveClickListener(MessageDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.dialog.onPositiveClick(dialog, which);
	}
}
