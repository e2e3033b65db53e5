package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.SubtitleFontColorHolder;

/**
 * Consumer that forwards subtitle font color changes to SettingsFragment.
 */
public final class SettingsOptionListener implements Store.Consumer  {
    private final Object target;
    public SettingsOptionListener(Object target) { this.target = target; }
    @Override
    public final void accept(Object value) { SettingsFragment.applySubtitleFontColor(target, (SubtitleFontColorHolder) value); }
}
