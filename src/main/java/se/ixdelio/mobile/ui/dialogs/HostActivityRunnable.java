/*
 * Defers a call to the static DialogHost.onHostActivityReady, with the activity captured at
 * construction, until the runnable is run.
 */
package se.ixdelio.mobile.ui.dialogs;

import android.app.Activity;

public final class HostActivityRunnable implements Runnable {
	private final Activity activity;

	public HostActivityRunnable(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		DialogHost.onHostActivityReady(activity);
	}
}
