/*
 * Observer that saves the holder's value string on each change; a null value reaches the store,
 * which SharedPreferencesSettings turns into removing the key.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class SubtitleLanguageSaver implements Store.Observer {

    private final SubtitleLanguageStore store;

    public SubtitleLanguageSaver(final SubtitleLanguageStore store) {
        this.store = store;
    }

    @Override
    public final void onChanged(final Object data) {
        final SubtitleLanguageHolder holder = (SubtitleLanguageHolder) data;
        store.setSubtitleLanguage(holder.value);
    }

}
