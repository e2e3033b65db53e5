/*
 * Forwards a click on a view to VpnAlertDialog.onActivateClick, so the alert can attach it as a
 * button's click listener.
 */
package se.ixdelio.mobile.ui.dialogs;

import android.view.View;

public final class ActivateClickListener implements View.OnClickListener {
	private final VpnAlertDialog dialog;

	public ActivateClickListener(VpnAlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.onActivateClick(v);
	}
}
