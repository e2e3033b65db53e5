/*
 * Mutable holder for an int setting: the current value and an int array.
 */
package se.ixdelio.settings;

public final class IntValueState {
    public int value;
    public int[] values;
}
