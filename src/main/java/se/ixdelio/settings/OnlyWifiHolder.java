/*
 * Mutable state holding the single flag that the loader and saver share.
 */
package se.ixdelio.settings;

public final class OnlyWifiHolder {

    public boolean value;

}
