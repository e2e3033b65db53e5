/*
 * Forwards each Long reported by the store it observes to Session.logOnline, which stores it as an
 * hour-bucketed user property.
 */
package se.ixdelio.analytics;

import se.ixdelio.arch.Store;

public final class OnlineObserver implements Store.Observer<Long> {
    private final Session session;

    public OnlineObserver(Session session) {
        this.session = session;
    }

    @Override
    public final void onChanged(Long value) {
        session.logOnline(value);
    }
}
