/*
 * Pairs a Runnable with a DialogHost and, on each click, hands the runnable and the clicked view
 * to onHostRunnableClick.
 */
package se.ixdelio.mobile.ui.dialogs;

import android.view.View;

public final class HostRunnableClickListener implements View.OnClickListener {
	private final Runnable action;
	private final DialogHost host;

	public HostRunnableClickListener(DialogHost host, Runnable action) {
		this.host = host;
		this.action = action;
	}

	@Override
	public final void onClick(View v) {
		host.onHostRunnableClick(action, v);
	}
}
