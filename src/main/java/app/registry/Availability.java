/*
 * Declares the isAvailable check that DeviceHandler inherits.
 */
package app.registry;

public interface Availability {
    boolean isAvailable();
}
