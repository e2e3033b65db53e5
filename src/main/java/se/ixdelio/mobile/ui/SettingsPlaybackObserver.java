/*
 * Store consumer that casts each value to SubtitleFontSizeHolder and passes it, with the value
 * captured at construction, to SettingsFragment.applySubtitleFontSize.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.SubtitleFontSizeHolder;

public final class SettingsPlaybackObserver implements Store.Consumer {

    private final Object value;

    public SettingsPlaybackObserver(Object value) {
        this.value = value;
    }

    @Override
    public final void accept(Object holder) {
        SettingsFragment.applySubtitleFontSize(value, (SubtitleFontSizeHolder) holder);
    }
}
