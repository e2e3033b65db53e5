/*
 * Mutable state: the supported language codes and the selected value.
 */
package se.ixdelio.settings;

public final class SubtitleLanguageHolder {

    public String[] supportedLanguages;
    public String value;

}
