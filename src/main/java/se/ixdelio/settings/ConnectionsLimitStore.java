/*
 * Boxed access to the connections limit; a null read means no saved value.
 */
package se.ixdelio.settings;

public interface ConnectionsLimitStore {

    void setConnectionsLimit(Integer connectionsLimit);

    Integer getConnectionsLimit();

}
