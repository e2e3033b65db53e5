package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.SubtitleFontSizeHolder;

/**
 * Passes each SubtitleFontSizeHolder emitted by a store to the fragment's static handler, along
 * with the captured first argument.
 */
public final class SettingsPlaybackObserver implements Store.Consumer {

    private final Object arg0;

    public SettingsPlaybackObserver(Object arg0) {
        this.arg0 = arg0;
    }

    @Override
    public final void accept(Object arg1) {
        SettingsFragment.applySubtitleFontSize(arg0, (SubtitleFontSizeHolder) arg1);
    }
}
