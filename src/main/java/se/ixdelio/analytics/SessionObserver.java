package se.ixdelio.analytics;

import se.ixdelio.arch.Store;

/**
 * Used by Session's constructor on appLaunchCount; each reported count is forwarded to
 * Session.logSession, which buckets it.
 */
public final class SessionObserver implements Store.Observer<Integer> {
    private final Session session;

    public SessionObserver(Session session) {
        this.session = session;
    }

    @Override
    public final void onChanged(Integer value) {
        session.logSession(value);
    }
}
