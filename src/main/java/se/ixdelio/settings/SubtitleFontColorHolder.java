/*
 * Mutable state: the allowedValues array and the current color value.
 */
package se.ixdelio.settings;

public final class SubtitleFontColorHolder {

    public String[] allowedValues;
    public String value;

}
