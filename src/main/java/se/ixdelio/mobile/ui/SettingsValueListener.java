/*
 * Store consumer that passes its stored value and each holder, cast to SubtitleLanguageHolder, to
 * SettingsFragment.applySubtitleLanguage.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.SubtitleLanguageHolder;

public final class SettingsValueListener implements Store.Consumer  {
    private final Object value;
    public SettingsValueListener(Object value) { this.value = value; }
    @Override
    public final void accept(Object holder) { SettingsFragment.applySubtitleLanguage(value, (SubtitleLanguageHolder) holder); }
}
