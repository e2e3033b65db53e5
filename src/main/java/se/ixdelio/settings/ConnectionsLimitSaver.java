/*
 * Observer that saves the holder's connectionsLimit, boxed, each time the state changes; the cast
 * requires a ConnectionsLimitHolder.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class ConnectionsLimitSaver implements Store.Observer {

    private final ConnectionsLimitStore store;

    public ConnectionsLimitSaver(final ConnectionsLimitStore store) {
        this.store = store;
    }

    @Override
    public final void onChanged(final Object data) {
        final ConnectionsLimitHolder holder = (ConnectionsLimitHolder) data;
        store.setConnectionsLimit(holder.connectionsLimit);
    }

}
