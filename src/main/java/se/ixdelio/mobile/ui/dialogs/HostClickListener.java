/*
 * Forwards view clicks to DialogHost.onHostClick, so the host can be set as a click listener
 * through a separate object.
 */
package se.ixdelio.mobile.ui.dialogs;

import android.view.View;

public final class HostClickListener implements View.OnClickListener {
	private final DialogHost host;

	public HostClickListener(DialogHost host) {
		this.host = host;
	}

	@Override
	public final void onClick(View v) {
		host.onHostClick(v);
	}
}
