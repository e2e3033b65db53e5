/*
 * Mutable state with the single flag that the loader and saver share.
 */
package se.ixdelio.settings;

public final class ClearOnExitHolder {

    public boolean value;

}
