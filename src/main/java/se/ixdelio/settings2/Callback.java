/*
 * Declares no methods, so implementing it adds a type and no behaviour.
 */
package se.ixdelio.settings2;

public interface Callback {
}
