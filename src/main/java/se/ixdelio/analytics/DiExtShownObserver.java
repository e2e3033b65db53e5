/*
 * Forwards each Integer reported by the store it observes to Session.logDiExtShown, which sets the
 * bucketed diExtShown user property.
 */
package se.ixdelio.analytics;

import se.ixdelio.arch.Store;

public final class DiExtShownObserver implements Store.Observer<Integer> {
    private final Session session;

    public DiExtShownObserver(Session session) {
        this.session = session;
    }

    @Override
    public final void onChanged(Integer value) {
        session.logDiExtShown(value);
    }
}
