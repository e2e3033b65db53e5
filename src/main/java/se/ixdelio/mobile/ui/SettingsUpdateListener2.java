/*
 * Store observer that casts each changed value to SubtitleFontColorHolder and passes it, with the
 * stored fragment, to the static SettingsFragment.onSubtitleFontColorChanged.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.SubtitleFontColorHolder;

public final class SettingsUpdateListener2 implements Store.Observer {

    private final SettingsFragment fragment;

    public SettingsUpdateListener2(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object v) {
        SettingsFragment.onSubtitleFontColorChanged(fragment, (SubtitleFontColorHolder) v);
    }

}
