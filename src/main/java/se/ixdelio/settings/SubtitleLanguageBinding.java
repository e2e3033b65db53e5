/*
 * Store of a SubtitleLanguageHolder that restores the saved language through
 * SubtitleLanguageSetter only when it matches an entry of supportedLanguages, then registers
 * SubtitleLanguageSaver.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class SubtitleLanguageBinding extends Store<SubtitleLanguageHolder> {

    public SubtitleLanguageBinding(final SubtitleLanguageHolder holder, final SubtitleLanguageStore store) {
        super(holder);
        final String language = store.getSubtitleLanguage();
        // restore the saved language only if it is still among the supported ones
        if (language != null && get().supportedLanguages != null) {
            for (final String lang : get().supportedLanguages) {
                if (language.equals(lang)) {
                    update(new SubtitleLanguageSetter(language));
                    // Stopping at the first match applies the setter once, even if the array holds
                    // duplicates.
                    break;
                }
            }
        }
        addObserver(new SubtitleLanguageSaver(store), false);
    }

}
