/*
 * Consumer that assigns its string to the holder's value; the binding only creates it for a
 * language found in supportedLanguages.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class SubtitleLanguageSetter implements Store.Consumer {

    private final String value;

    public SubtitleLanguageSetter(final String value) {
        this.value = value;
    }

    @Override
    public final void accept(final Object data) {
        final SubtitleLanguageHolder holder = (SubtitleLanguageHolder) data;
        holder.value = value;
    }

}
