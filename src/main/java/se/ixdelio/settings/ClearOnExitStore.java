/*
 * Boxed flag access, where a null read means nothing is saved yet.
 */
package se.ixdelio.settings;

public interface ClearOnExitStore {

    void setClearOnExit(Boolean clearOnExit);

    Boolean getClearOnExit();

}
