/*
 * Store consumer that hands its stored value and each holder, cast to SubtitleFontColorHolder, to
 * the static SettingsFragment.applySubtitleFontColor.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.SubtitleFontColorHolder;

public final class SettingsOptionListener implements Store.Consumer  {
    private final Object value;
    public SettingsOptionListener(Object value) { this.value = value; }
    @Override
    public final void accept(Object holder) { SettingsFragment.applySubtitleFontColor(value, (SubtitleFontColorHolder) holder); }
}
