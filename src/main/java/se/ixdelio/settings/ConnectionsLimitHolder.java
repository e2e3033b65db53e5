/*
 * Mutable state; the loader and saver use only the connectionsLimit field.
 */
package se.ixdelio.settings;

public final class ConnectionsLimitHolder {

    public int firstValue;
    public int secondValue;

    public int connectionsLimit;

}
