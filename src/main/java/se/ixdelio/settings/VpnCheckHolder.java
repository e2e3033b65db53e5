/*
 * A flag value plus set, which decides whether the saver persists value or null.
 */
package se.ixdelio.settings;

public final class VpnCheckHolder {

    public boolean set;
    public boolean value;

}
