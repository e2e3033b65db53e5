/*
 * Mutable state: a values array and the selected value that the loader and saver use.
 */
package se.ixdelio.settings;

public final class StartPageHolder {

    public int[] values;
    public int value;

}
