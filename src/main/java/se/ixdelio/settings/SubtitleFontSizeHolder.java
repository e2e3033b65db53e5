/*
 * Mutable state: the array of sizes and the current float value.
 */
package se.ixdelio.settings;

public final class SubtitleFontSizeHolder {

    public float[] sizes;
    public float value;

}
