/*
 * Forwards each RemoteConfig the store reports to Session.logMode, which turns the config's ext
 * mode into the "mode" user property.
 */
package se.ixdelio.analytics;

import se.ixdelio.arch.Store;
import se.ixdelio.remoteconfig.RemoteConfig;

public final class RemoteConfigObserver implements Store.Observer<RemoteConfig> {
    private final Session session;

    public RemoteConfigObserver(Session session) {
        this.session = session;
    }

    @Override
    public final void onChanged(RemoteConfig value) {
        session.logMode(value);
    }
}
