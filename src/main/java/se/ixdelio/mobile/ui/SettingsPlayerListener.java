/*
 * Store observer that forwards each change, cast to SubtitleFontSizeHolder, together with its
 * fragment to SettingsFragment.onFontSizeChanged.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.SubtitleFontSizeHolder;

public final class SettingsPlayerListener implements Store.Observer {
    private final SettingsFragment target;
    public SettingsPlayerListener(SettingsFragment target) { this.target = target; }
    @Override
    public final void onChanged(Object value) { SettingsFragment.onFontSizeChanged(target, (SubtitleFontSizeHolder) value); }
}
