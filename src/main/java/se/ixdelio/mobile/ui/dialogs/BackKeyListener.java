/*
 * Passes each key event from a message dialog's window to MessageDialog.onBackKey and returns its
 * answer, where true tells the framework that the key was consumed.
 */
package se.ixdelio.mobile.ui.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
	private final MessageDialog dialog;

	public BackKeyListener(MessageDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return this.dialog.onBackKey(dialog, keyCode, event);
	}
}
