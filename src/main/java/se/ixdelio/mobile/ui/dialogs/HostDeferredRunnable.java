/*
 * Holds the arguments for DialogHost.initDeferredForActivity and makes that call when run, so it
 * can be posted and made later with the values fixed at construction. The constructor takes them,
 * after the host, in the same order the host method receives them. The fields are final and set
 * only in the constructor, so the host gets the same references that were passed in, and nothing
 * here checks them.
 */
package se.ixdelio.mobile.ui.dialogs;

import android.app.Activity;

import se.ixdelio.model.catalog.Category;
import se.ixdelio.mobile.RemoteServicesFoundArgs;
import se.ixdelio.remoteconfig.RemoteConfig;
import se.ixdelio.remoteconfig.TvshowUpdateNotifyConfig;

public final class HostDeferredRunnable implements Runnable {
	private final Activity activity;
	private final Category listener;
	private final int priority;
	private final int delay;
	private final RemoteServicesFoundArgs session;
	private final TvshowUpdateNotifyConfig state;
	private final RemoteConfig settings;
	private final DialogHost host;

	public HostDeferredRunnable(DialogHost host, Activity activity, RemoteConfig settings, TvshowUpdateNotifyConfig state, Category listener, int priority, int delay, RemoteServicesFoundArgs session) {
		this.host = host;
		this.activity = activity;
		this.settings = settings;
		this.state = state;
		this.listener = listener;
		this.priority = priority;
		this.delay = delay;
		this.session = session;
	}

	@Override
	public final void run() {
		host.initDeferredForActivity(activity, settings, state, listener, priority, delay, session);
	}
}
