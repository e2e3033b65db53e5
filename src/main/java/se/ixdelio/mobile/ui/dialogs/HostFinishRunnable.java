/*
 * Defers a call to the static DialogHost.finishHost, with the activity captured at construction,
 * until the runnable is run.
 */
package se.ixdelio.mobile.ui.dialogs;

import android.app.Activity;

public final class HostFinishRunnable implements Runnable {
	private final Activity activity;

	public HostFinishRunnable(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		DialogHost.finishHost(activity);
	}
}
