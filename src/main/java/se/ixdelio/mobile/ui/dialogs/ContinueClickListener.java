/*
 * Forwards a click on a view to VpnAlertDialog.onContinueClick; the alert attaches it to its
 * continue button in onShow.
 */
package se.ixdelio.mobile.ui.dialogs;

import android.view.View;

public final class ContinueClickListener implements View.OnClickListener {
	private final VpnAlertDialog dialog;

	public ContinueClickListener(VpnAlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.onContinueClick(v);
	}
}
