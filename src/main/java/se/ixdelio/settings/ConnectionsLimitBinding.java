/*
 * Store of a ConnectionsLimitHolder: a saved limit, when present, is applied through
 * ConnectionsLimitLoader before ConnectionsLimitSaver is registered, so the saver is not attached
 * during that load.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class ConnectionsLimitBinding extends Store<ConnectionsLimitHolder> {

    public ConnectionsLimitBinding(final ConnectionsLimitHolder holder, final ConnectionsLimitStore store) {
        super(holder);
        final Integer value = store.getConnectionsLimit();
        if (value != null) {
            update(new ConnectionsLimitLoader(value));
        }
        addObserver(new ConnectionsLimitSaver(store), false);
    }

}
