package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.SubtitleLanguageHolder;

/**
 * Store consumer that passes each subtitle language update to SettingsFragment for the held
 * target.
 */
public final class SettingsValueListener implements Store.Consumer  {
    private final Object target;
    public SettingsValueListener(Object target) { this.target = target; }
    @Override
    public final void accept(Object value) { SettingsFragment.applySubtitleLanguage(target, (SubtitleLanguageHolder) value); }
}
