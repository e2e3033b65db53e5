/*
 * Routes key events from a dialog window to DialogHost.onBackKey and returns its result, where
 * true tells the framework that the key was consumed.
 */
package se.ixdelio.mobile.ui.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class HostBackKeyListener implements DialogInterface.OnKeyListener {
	private final DialogHost host;

	public HostBackKeyListener(DialogHost host) {
		this.host = host;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return this.host.onBackKey(dialog, keyCode, event);
	}
}
