/*
 * Forwards each Integer reported by the store it observes to Session.logTShStWch, which stores it
 * as a bucketed user property.
 */
package se.ixdelio.analytics;

import se.ixdelio.arch.Store;

public final class TShStWchObserver implements Store.Observer<Integer> {
    private final Session session;

    public TShStWchObserver(Session session) {
        this.session = session;
    }

    @Override
    public final void onChanged(Integer value) {
        session.logTShStWch(value);
    }
}
