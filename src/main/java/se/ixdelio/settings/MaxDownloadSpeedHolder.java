/*
 * Mutable state: an options array and the value that the setter and saver use.
 */
package se.ixdelio.settings;

public final class MaxDownloadSpeedHolder {

    public int[] options;
    public int value;

}
