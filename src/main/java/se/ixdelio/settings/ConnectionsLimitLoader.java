/*
 * Consumer that unboxes its Integer into connectionsLimit; a null value would throw, which the
 * binding's null check prevents.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class ConnectionsLimitLoader implements Store.Consumer {

    private final Integer value;

    public ConnectionsLimitLoader(final Integer value) {
        this.value = value;
    }

    @Override
    public final void accept(final Object data) {
        final ConnectionsLimitHolder holder = (ConnectionsLimitHolder) data;
        holder.connectionsLimit = value;
    }

}
