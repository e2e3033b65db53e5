/*
 * Mutable holder for a String setting: the current value and a String array.
 */
package se.ixdelio.settings;

public final class StringState {
    public String value;
    public String[] values;
}
