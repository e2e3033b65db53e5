/*
 * Language string access; a null read means nothing is saved.
 */
package se.ixdelio.settings;

public interface SubtitleLanguageStore {

    void setSubtitleLanguage(String language);

    String getSubtitleLanguage();

}
