/*
 * Captures every argument of DialogHost.initDeferred at construction and makes that call with them
 * when run, so the call can be posted to a handler and made later. The constructor takes them,
 * after the host, in the same order the host method receives them. The fields are final and set
 * only in the constructor, so the host gets the same references that were passed in here, with
 * nothing checked on the way.
 */
package se.ixdelio.mobile.ui.dialogs;

import android.app.Activity;

import se.ixdelio.model.catalog.Category;
import se.ixdelio.mobile.RemoteServicesFoundArgs;
import se.ixdelio.remoteconfig.RemoteConfig;
import se.ixdelio.remoteconfig.TvshowUpdateNotifyConfig;

public final class DeferredInitRunnable implements Runnable {
	private final Category listener;
	private final RemoteServicesFoundArgs session;
	private final TvshowUpdateNotifyConfig state;
	private final RemoteConfig settings;
	private final DialogHost host;
	private final int priority;
	private final int delay;
	private final Activity activity;

	public DeferredInitRunnable(DialogHost host, RemoteConfig settings, RemoteServicesFoundArgs session, TvshowUpdateNotifyConfig state, Category listener, int priority, int delay, Activity activity) {
		this.host = host;
		this.settings = settings;
		this.session = session;
		this.state = state;
		this.listener = listener;
		this.priority = priority;
		this.delay = delay;
		this.activity = activity;
	}

	@Override
	public final void run() {
		host.initDeferred(settings, session, state, listener, priority, delay, activity);
	}
}
