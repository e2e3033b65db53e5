/*
 * Forwards each Integer reported by the store it observes to Session.logMvStWch, which stores it
 * as a bucketed user property.
 */
package se.ixdelio.analytics;

import se.ixdelio.arch.Store;

public final class MvStWchObserver implements Store.Observer<Integer> {
    private final Session session;

    public MvStWchObserver(Session session) {
        this.session = session;
    }

    @Override
    public final void onChanged(Integer value) {
        session.logMvStWch(value);
    }
}
