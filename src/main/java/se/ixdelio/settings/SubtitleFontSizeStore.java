/*
 * Boxed font size access; a null read makes the binding skip loading.
 */
package se.ixdelio.settings;

public interface SubtitleFontSizeStore {

    void setSubtitleFontSize(Float subtitleFontSize);

    Float getSubtitleFontSize();

}
