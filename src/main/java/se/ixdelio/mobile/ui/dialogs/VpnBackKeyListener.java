/*
 * Routes key events from the VPN alert's window to VpnAlertDialog.onBackKey; onShow attaches a new
 * one each time the alert is shown.
 */
package se.ixdelio.mobile.ui.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class VpnBackKeyListener implements DialogInterface.OnKeyListener {
	private final VpnAlertDialog dialog;

	public VpnBackKeyListener(VpnAlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return this.dialog.onBackKey(dialog, keyCode, event);
	}
}
