/*
 * Color string access; a null read makes the binding skip loading.
 */
package se.ixdelio.settings;

public interface SubtitleFontColorStore {

    void setSubtitleFontColor(String subtitleFontColor);

    String getSubtitleFontColor();

}
